/*
 * Generates secret keys as random byte strings wrapped in SecretKeyZeroizeable, tagged with the
 * name given at construction. The key size in bits starts at the constructor default; the
 * size-taking init replaces it and the random source, while the other two inits restore the
 * default size and ignore any parameter spec.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class SecretKeyGenSpi extends KeyGeneratorSpi {

    private SecureRandom random;
    private String       algorithm;
    private int          keySize        = 0;
    private int          defaultKeySize = 0;

    public SecretKeyGenSpi (int defaultSize, String provider) {
        keySize         = defaultSize;
        defaultKeySize  = defaultSize;
        algorithm       = provider;
    }

    /**
     * Falls back to RNGSpi's generator only on first use, so an init-supplied source takes
     * precedence.
     */
    private SecureRandom getRandom() {
        if (random == null) {
            random = RNGSpi.getSecureRandom();
        }

        return random;
    }

    protected SecretKey engineGenerateKey() {
        // Rounds bits up to whole bytes: 112 bits gives (112+7)>>3 = 14 bytes, 113 gives 15.
        byte[] keyBits = new byte[(keySize + 7) >> 3];

        getRandom().nextBytes(keyBits);

        return
            new SecretKeyZeroizeable(
                keyBits,
                algorithm
            );
    }

    protected void engineInit(
        int keySize,
        SecureRandom random) {

        // A null random is accepted; getRandom then fetches the RNGSpi generator for the next key.
        this.random     = random;
        this.keySize    = keySize;
    }

    protected void engineInit(
        SecureRandom random) {

        engineInit(defaultKeySize, random);
    }

    protected void engineInit(
        AlgorithmParameterSpec keySpec,
        SecureRandom           random
    ) throws InvalidAlgorithmParameterException {

        engineInit(defaultKeySize, random);
    }
}
