/*
 * Implements ECMQV key agreement on top of ECKA by collecting keys into the params array in a
 * fixed order. engineInit stores the first local private key in slot 0 and optional shared info in
 * slot 6. Successive doPhase calls then fill the slots from 1 onward: the call that lands in slot
 * 2 must pass a private key, and the others must pass public keys. isReady checks that slots 0 to
 * 5 are filled. The nested subclasses choose the digest name stored in slot 7 and the matching
 * output length in bytes.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.spec.SharedInfoParameterSpec;

/**
 * ECMQV (Elliptic Curve MQV) Key Agreement Scheme.
 *
 */
public class ECMQVSpi extends ECKA
{
    /**
     * Index of the next params slot that doPhase will fill; it stays 0 until engineInit sets it to
     * 1.
     */
    private int phase = 0;

    protected ECMQVSpi()
    {
        // The default uses the SHA1 digest name with the inherited 20-byte output length.
        this("SHA1");
    }

    protected ECMQVSpi(String kdfAlgName)
    {
        super("ECMQV");
        // Slot 7 holds the digest name only when one is given; with a null name the array has 7
        // slots and carries no digest entry.
        if (kdfAlgName == null)
        {
            params = new Object[7];
        } else
        {
            params = new Object[8];
            params[7] = kdfAlgName;
        }
        // Mode 7 makes ECKA request outputLength bytes from the transform.
        mode = CryptoTransform.KDF;
    }

    /**
     * Do the next phase of the key agreement with the given key.
     */
    protected Key engineDoPhase(Key pk, boolean lastPhase)
        throws InvalidKeyException, IllegalStateException
    {
        pk = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(pk);
        // engineInit must run first; phase 0 means slot 0 holds no local private key yet.
        if (phase > 5) throw new IllegalStateException("how did we get here?");
        switch (phase) {
            case 0:
                throw new IllegalStateException("first local private key not initialized.");

            case 2:
                if (! (pk instanceof ECPrivateKey)) {
                    throw new InvalidKeyException("use second local private key.");
                }
                // The key is stored at the current phase index and the index advances, so the
                // order of doPhase calls decides which key lands in which slot. lastPhase is
                // ignored, and the method always returns null.
                params[phase++] = pk;
                break;
            default:
            if (! (pk instanceof ECPublicKey))
            {
                throw new InvalidKeyException("use first local public key.");
            }
            params[phase++] = pk;
        }
        return null;
    }

    /**
     * Initializes key agreement with specified algorithm parameter
     * and randomness source, and use the given key in the first phase.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params,
        SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        engineInit(key, random);
        // Slot 6 is cleared on every init (below), so shared info from an earlier agreement never
        // carries over; a parameter of any other type is treated as no shared info.
        if (params instanceof SharedInfoParameterSpec)
        {
            SharedInfoParameterSpec shared = (SharedInfoParameterSpec)params;
            // The JDK-facing shared info is rewrapped in the library's own SharedInfoParameterSpec
            // type before being stored.
            this.params[6] = new com.zalmerix.ecc.spec.SharedInfoParameterSpec(shared.getSharedInfo());
        }
    }

    /**
     * Initializes key agreement with given key and source of randomness.
     */
    protected void engineInit(Key key, SecureRandom random)
        throws InvalidKeyException
    {
        key = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
        if (! (key instanceof ECPrivateKey))
        {
            throw new InvalidKeyException("incompatible private key");
        }
        // Any init restarts the doPhase sequence at slot 1.
        this.params[0] = key;
        this.params[6] = null;
        this.phase = 1;
    }

    /**
     * Calculates the shared secret and, as after init, lets the next doPhase fill slot 1 again.
     */
    protected byte[] engineGenerateSecret()
        throws IllegalStateException
    {
        byte[] result = super.engineGenerateSecret();
        this.phase = 1;
        return result;
    }

    protected boolean isReady()
    {
        // The loop stops before the last slot and skips slot 6, so only slots 0 to 5 must be
        // filled. With the default 8-slot array, i runs from 0 to 6 and skips 6.
        for (int i = 0; i < params.length - 1; i++)
        {
            if (i != 6 && params[i] == null)
            {
                return false;
            }
        }
        return true;
    }

    public static class ECMQVWithKDFSHA1 extends ECMQVSpi
    {
         public ECMQVWithKDFSHA1() {
             super("SHA1");
             // outputLength is the digest size in bytes: 20 for SHA1, and for the other subclasses
             // 224/8 = 28, 256/8 = 32, 384/8 = 48 and 512/8 = 64.
             outputLength = 20;
         }
    }

    public static class ECMQVWithKDFSHA224 extends ECMQVSpi
    {
        public ECMQVWithKDFSHA224() {
            super("SHA224");
            outputLength = 224/8;
        }
    }

    public static class ECMQVWithKDFSHA256 extends ECMQVSpi
    {
        public ECMQVWithKDFSHA256() {
            super("SHA256");
            outputLength = 256/8;
        }
    }

    public static class ECMQVWithKDFSHA384 extends ECMQVSpi
    {
        public ECMQVWithKDFSHA384() {
            super("SHA384");
            outputLength = 384/8;
        }
    }

    public static class ECMQVWithKDFSHA512 extends ECMQVSpi
    {
        public ECMQVWithKDFSHA512() {
            super("SHA512");
            outputLength = 512/8;
        }
    }
}
