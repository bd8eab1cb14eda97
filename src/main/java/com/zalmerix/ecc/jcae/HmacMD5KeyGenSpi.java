/*
 * Generates random HmacMD5 secret keys of keySize bits (default 512). Bytes come from the
 * SecureRandom given to engineInit or, when none was given, from RNGSpi.createRandom(), which is
 * created on first use.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class HmacMD5KeyGenSpi extends KeyGeneratorSpi
{

    public HmacMD5KeyGenSpi()
    {
        keySize = 512;
    }

    private SecureRandom getRandom()
    {
        // Also runs when engineInit was passed a null SecureRandom, since that stores null.
        if(random == null)
            random = RNGSpi.createRandom();
        return random;
    }

    protected SecretKey engineGenerateKey()
    {
        // The size is in bits, and integer division drops any remainder: 512 gives 64 bytes, and
        // 100 gives 12 bytes (96 bits).
        byte abyte0[] = new byte[keySize / 8];
        getRandom().nextBytes(abyte0);
        return new SecretKeyZeroizeable(abyte0, "HmacMD5");
    }

    protected void engineInit(int i, SecureRandom securerandom)
    {
        random = securerandom;
        // keySize is not checked; a negative value only fails at generation, when the array is
        // allocated.
        keySize = i;
    }

    protected void engineInit(SecureRandom securerandom)
    {
        engineInit(512, securerandom);
    }

    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom)
        throws InvalidAlgorithmParameterException
    {
        // The parameter spec is ignored and the size goes back to 512.
        engineInit(512, securerandom);
    }

    private SecureRandom random;
    private int keySize;
}
