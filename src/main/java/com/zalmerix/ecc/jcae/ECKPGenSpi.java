/*
 * Generates elliptic curve key pairs for the JCA KeyPairGenerator API by driving a key generation
 * CryptoTransform chosen from the key type. The nested subclasses bind the type to ECDH, ECDSA or
 * ECMQV, and the public no-argument constructor uses an empty type. initialize translates JDK
 * parameter specs into the library's ECParams and inits the transform. When initialize was never
 * called, generateKeyPair falls back to the curve sect163k1 and a newly created random source. It
 * then wraps the raw keys in format-aware key objects and translates them to the JDK-facing key
 * types.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class ECKPGenSpi extends KeyPairGeneratorSpi
{
    private SecureRandom random;
    private AlgorithmParameterSpec paramSpec;
    private CryptoTransform transform;
    /**
     * Format and point compression are read from the global SystemConfig once, at construction,
     * and applied to every key this generator produces.
     */
    private int format;
    private int ptCompression;
    private String keyType;

    public static class ECDHKPGenSpi extends ECKPGenSpi
    {
        public ECDHKPGenSpi() { super("ECDH"); }
    }

    public static class ECDSAKPGenSpi extends ECKPGenSpi
    {
        public ECDSAKPGenSpi() { super("ECDSA"); }
    }

    public static class ECMQVKPGenSpi extends ECKPGenSpi
    {
        public ECMQVKPGenSpi() { super("ECMQV"); }
    }

    public ECKPGenSpi()
    {
        this("");
    }

    protected ECKPGenSpi(String keyType)
    {
        this.keyType = keyType;
        // Checked before the lookup because string concatenation would otherwise turn null into
        // the name nullKEYGEN instead of failing.
        if (keyType == null)  throw new IllegalArgumentException("keyType==null");
        // For example, ECDSAKPGenSpi asks for ECDSAKEYGEN, and the no-argument constructor asks
        // for plain KEYGEN.
        transform = (CryptoTransform)
            CryptoManager.getInstance(CryptoTransform.TYPE, keyType + "KEYGEN");
        format = SystemConfig.getConfig().getFormat();
        ptCompression = SystemConfig.getConfig().getPtCompression();
    }

    /**
     * Generates a key pair.
     */
    public KeyPair generateKeyPair()
    {
        // Lazy defaults let generateKeyPair run without initialize; the default curve applies only
        // when no spec has been set.
        if(random == null)random = RNGSpi.createRandom();
        if (paramSpec == null) {
            // get the default curve
            paramSpec = CurveList.byName("sect163k1");
        }
        // make sure the transform is in the right state for this calculation
        if (transform.getMode() == CryptoTransform.UNINIT)
        {
            // When the transform reports mode 0, it is initialized here with the current paramSpec
            // and random. An InvalidAlgorithmParameterException is swallowed, and the transform
            // call below runs in whatever state the transform then has.
            try
            {
                initialize(paramSpec, random);
            } catch (InvalidAlgorithmParameterException iape)
            {
                // ignore
            }
        }
        // Called with no input bytes, the transform returns the private key at index 0 and the
        // public key at index 1. Both take the configured format, and only the public key takes
        // the point compression setting.
        ECKey[] keys = (ECKey[])transform.transformToObject(null, 0, 0, true);
        ECPublicKey pu = new ECPublicKey(format, ptCompression,
            (com.zalmerix.ecc.interfaces.ECPublicKey)keys[1]);
        ECPrivateKey pr = new ECPrivateKey(format,
            (com.zalmerix.ecc.interfaces.ECPrivateKey)keys[0]);
        // The translator converts the library key objects to the key types it selects for the
        // running JDK.
        PublicKey jcapu =
            (PublicKey)JDKVersion.getTranslator().translateECKey_1_3_to_1_5(pu);
        PrivateKey jcapr =
            (PrivateKey)JDKVersion.getTranslator().translateECKey_1_3_to_1_5(pr);
        return new KeyPair(jcapu, jcapr);
    }

    /**
     * Lazy cache for the ECParams interface class used as the translation target.
     */
    static Class cachedClass;
    /**
     * Initializes the key pair generator with specific parameters.
     *
     * @param paramSpec the parameter set used to generate the keys.
     * @param random the source of randomness for the generator.
     * @throws InvalidAlgorithmParameterException if the given parameters
     *    cannot be translated to EC parameters.
     */
    public void initialize(AlgorithmParameterSpec paramSpec, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        // The spec is translated into the parameter variable, which shadows the field. A spec that
        // does not become ECParams is rejected before any field changes, so a failed call keeps
        // the earlier configuration.
        paramSpec = JDKVersion.getTranslator().translateECParams_1_5_to_1_3((cachedClass == null ? (cachedClass = classForName("com.zalmerix.ecc.interfaces.ECParams")) : cachedClass), paramSpec);
        if (! (paramSpec instanceof ECParams))
        {
            throw new InvalidAlgorithmParameterException("wrong params");
        }
        this.paramSpec = paramSpec;
        this.random = random;
        // The transform is initialized in mode 5 with the curve as its only parameter; random is
        // stored and passed exactly as given, including null.
        transform.init(CryptoTransform.GENKEY, new Object[]{this.paramSpec}, this.random);
    }

    /**
     * Initializes the key pair generator for the specified key size and
     * default parameter set.
     * @param keysize the size of the key to generate
     * @param random the source of randomness for the generator.
     * @throws IllegalArgumentException if no curve of <code>keysize</code>
     *   is known.
     */
    public void initialize(int keysize, SecureRandom random)
    {
        try
        {
            AlgorithmParameterSpec ecparams = null;
            try {
                // Tries bySize with second argument 2 first. It retries with 1 only when the
                // message is exactly "curve not found.", and any other IllegalArgumentException
                // propagates.
                ecparams = CurveList.bySize(keysize, 2);
            } catch (IllegalArgumentException iae) {
                if ("curve not found.".equals(iae.getMessage())) {
                    ecparams = CurveList.bySize(keysize, 1);
                } else {
                    throw iae; //re throw
                }
            }
            initialize(ecparams, random);
        } catch (InvalidAlgorithmParameterException iape)
        {
            // This overload does not declare InvalidAlgorithmParameterException, so parameter
            // failures surface as IllegalArgumentException; the fallback lookup can also throw
            // IllegalArgumentException directly.
            throw new IllegalArgumentException(iape.getMessage());
        }
    }

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so callers need not declare
     * ClassNotFoundException.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
