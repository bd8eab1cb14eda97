/*
 * Offers a resumable message digest (a ResumableHash transform fetched from CryptoManager under
 * the digest's name) as a Cipher whose state can be saved and resumed. The key is ignored and
 * both directions hash. Updates feed the digest and give no output; doFinal gives the digest.
 * engineGetParameters hands out the state reached so far as AlgorithmParameters of the digest's
 * name (MessageDigestAsCipherParams), and an init with those parameters or with a
 * MessageDigestAsCipherParameterSpec resumes from that state. After doFinal the digest restarts
 * from the state of the last init.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class MessageDigestAsCipherSpi extends CipherSpi {
    /**
     * Holds the running digest state between calls. It is fetched once in the constructor, so
     * every init, update and doFinal on this instance works on the same transform.
     */
    private CryptoTransform transform;
    /**
     * Serves both for the CryptoManager lookup and as the AlgorithmParameters algorithm name in
     * engineGetParameters. A Zalmerix parameters entry of that name is therefore needed, or
     * engineGetParameters throws IllegalStateException.
     */
    private String digestName;
    /** The arguments of the last init: null for a fresh digest, or the saved state. */
    private Object[] initArgs;
    /**
     * Kept so that the re-init after each doFinal passes the same random source as the last init.
     */
    private SecureRandom random;

    protected MessageDigestAsCipherSpi(String s) {
        digestName = s;
        transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, s);
    }

    /**
     * Only NONE is accepted, compared ignoring case; any other mode throws
     * NoSuchAlgorithmException.
     */
    protected final void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mode.equalsIgnoreCase("NONE")) {
            throw new NoSuchAlgorithmException("no mode for a digest.");
        }
    }

    /**
     * Both NoPadding and NONE are accepted, ignoring case.
     */
    protected final void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase("NoPadding") && !padding.equalsIgnoreCase("NONE")) {
            throw new NoSuchPaddingException("no padding for a digest.");
        }
    }

    protected final int engineGetBlockSize() {
        return transform.inputSize();
    }

    /**
     * The true flag asks for the size of a final call, which is the same figure engineDoFinal
     * checks the output buffer against.
     */
    protected final int engineGetOutputSize(int inputLen) {
        return transform.outputSize(inputLen, true);
    }

    /**
     * There is no IV; the saved state travels through engineGetParameters instead.
     */
    protected final byte[] engineGetIV() {
        return null;
    }

    protected final AlgorithmParameters engineGetParameters() {
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance(digestName, "Zalmerix");
            // The non-final transformToObject call with no input yields the state so far as a byte
            // array, which becomes the spec handed back to the caller.
            params.init(new MessageDigestAsCipherParameterSpec(
                (byte[])transform.transformToObject(null, 0, 0, false)));
            return params;
        } catch (java.security.GeneralSecurityException e) {
            // engineGetParameters may not throw checked exceptions, so a failed lookup or init
            // surfaces as IllegalStateException.
            throw new IllegalStateException(e.getMessage());
        }
    }

    protected final void engineInit(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException {
        try {
            // Passes a null spec, which starts a fresh digest with no saved state.
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
        }
    }

    /**
     * opmode and key play no part; only params decide whether the digest starts fresh or resumes.
     */
    protected final void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
                                    SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        Object[] args = null;
        // A spec of this type gives its encoded state as the single init argument. A null spec
        // leaves args null for a fresh digest, and any other spec type throws.
        if (params instanceof MessageDigestAsCipherParameterSpec) {
            args = new Object[] { ((MessageDigestAsCipherParameterSpec) params).getEncoded() };
        } else if (params != null) {
            throw new InvalidAlgorithmParameterException("MessageDigestAsCipherParameterSpec expected.");
        }
        try {
            // GENKEY is the transform mode for every init, whatever opmode the caller asked for.
            transform.init(CryptoTransform.GENKEY, args, random);
        } catch (IllegalArgumentException e) {
            // A saved state the transform rejects with IllegalArgumentException is reported as
            // InvalidAlgorithmParameterException.
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
        // Stored only after the transform init succeeds, so a failed init keeps the previous
        // restart point for the next doFinal.
        initArgs = args;
        this.random = random;
    }

    protected final void engineInit(int opmode, Key key, AlgorithmParameters params,
                                    SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        AlgorithmParameterSpec spec = null;
        // Null params mean a fresh digest; otherwise the parameters must yield a
        // MessageDigestAsCipherParameterSpec, or the conversion failure is rethrown as
        // InvalidAlgorithmParameterException.
        if (params != null) {
            try {
                spec = params.getParameterSpec(MessageDigestAsCipherParameterSpec.class);
            } catch (java.security.spec.InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
        }
        engineInit(opmode, key, spec, random);
    }

    protected final byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        return transform.transform(input, inputOffset, inputLen, false);
    }

    protected final int engineUpdate(byte[] input, int inputOffset, int inputLen,
                                     byte[] output, int outputOffset) {
        return transform.transform(input, inputOffset, inputLen, output, outputOffset, false);
    }

    protected final byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
        byte[] result = transform.transform(input, inputOffset, inputLen, true);
        // Re-initialising with the last init's arguments restarts from that point, so the next
        // message does not carry on from this one's state.
        transform.init(CryptoTransform.GENKEY, initArgs, random);
        return result;
    }

    protected final int engineDoFinal(byte[] input, int inputOffset, int inputLen,
                                      byte[] output, int outputOffset)
        throws ShortBufferException {
        // Checked before the transform runs, so a buffer that is missing or too small throws
        // without consuming the digest state.
        if (output == null || output.length - outputOffset < transform.outputSize(inputLen, true)) {
            throw new ShortBufferException();
        }
        int resultSize = transform.transform(input, inputOffset, inputLen, output, outputOffset, true);
        transform.init(CryptoTransform.GENKEY, initArgs, random);
        return resultSize;
    }

    /**
     * Each nested class fixes one digest name, which is used for both the transform lookup and the
     * parameters lookup.
     */
    public static final class MD5 extends MessageDigestAsCipherSpi {
        public MD5() {
            super("MD5");
        }
    }

    public static final class SHA1 extends MessageDigestAsCipherSpi {
        public SHA1() {
            super("SHA-1");
        }
    }

    public static final class SHA224 extends MessageDigestAsCipherSpi {
        public SHA224() {
            super("SHA-224");
        }
    }

    public static final class SHA256 extends MessageDigestAsCipherSpi {
        public SHA256() {
            super("SHA-256");
        }
    }

    public static final class SHA384 extends MessageDigestAsCipherSpi {
        public SHA384() {
            super("SHA-384");
        }
    }

    public static final class SHA512 extends MessageDigestAsCipherSpi {
        public SHA512() {
            super("SHA-512");
        }
    }
}
