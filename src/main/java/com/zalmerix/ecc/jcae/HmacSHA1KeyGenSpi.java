/*
 * Generates random HmacSHA1 secret keys as SecretKeyZeroizeable instances. Their length in bits is
 * keySize, 512 unless engineInit sets another value. Randomness comes from the caller's
 * SecureRandom, or from RNGSpi.createRandom() made lazily when none is set.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class HmacSHA1KeyGenSpi extends KeyGeneratorSpi
{

    public HmacSHA1KeyGenSpi()
    {
        keySize = 512;
    }

    private SecureRandom getRandom()
    {
        // A null SecureRandom passed to engineInit also leads here, because engineInit stores it
        // without checking.
        if(random == null)
            random = RNGSpi.createRandom();
        return random;
    }

    protected SecretKey engineGenerateKey()
    {
        // Bits are converted to bytes by integer division; for example, 160 bits gives 20 bytes,
        // and 161 also gives 20 bytes.
        byte abyte0[] = new byte[keySize / 8];
        getRandom().nextBytes(abyte0);
        SecretKeyZeroizeable secretkeyzeroizeable = new SecretKeyZeroizeable(abyte0, "HmacSHA1");
        return secretkeyzeroizeable;
    }

    protected void engineInit(int i, SecureRandom securerandom)
    {
        random = securerandom;
        // No range check is made; the value only matters when engineGenerateKey allocates the
        // array.
        keySize = i;
    }

    protected void engineInit(SecureRandom securerandom)
    {
        engineInit(512, securerandom);
    }

    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom)
        throws InvalidAlgorithmParameterException
    {
        // Any parameter spec is ignored; this behaves like engineInit(SecureRandom), which
        // restores 512 bits.
        engineInit(512, securerandom);
    }

    private SecureRandom random;
    private int keySize;
}
