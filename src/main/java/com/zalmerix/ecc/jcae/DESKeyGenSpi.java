/*
 * Generates DES keys through a DESKEYGEN CryptoTransform from CryptoManager. Each
 * engineGenerateKey reinitializes the transform with fixed parameters and a random source, then
 * wraps the key bytes it returns as a SecretKeyZeroizeable labeled DES. Only a key size of 56 is
 * accepted.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class DESKeyGenSpi extends KeyGeneratorSpi
{

    private Object initParams[];
    private CryptoTransform transform;
    private java.security.SecureRandom random;

    /**
     * A null random, whether never set or passed as null to engineInit, falls back to
     * RNGSpi.getDefaultRandom on first use.
     */
    private SecureRandom getRandom(){
        if(random == null){
            random = RNGSpi.getDefaultRandom();
        }
        return random;
    }

    public DESKeyGenSpi(){
        initParams = new Object[2];
        transform = (CryptoTransform)CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE, "DESKEYGEN");
        initParams[0] = "DES";
        initParams[1] = new boolean[] {
            true, true
        };
    }

    protected SecretKey engineGenerateKey()
    {
        transform.init(CryptoTransform.GENKEY, initParams, getRandom());
        byte des56Key[] = (byte[])(byte[])transform.transformToObject(null, 0, 0, true);
        return new SecretKeyZeroizeable(des56Key, "DES");
    }

    /**
     * The spec is not examined; the call behaves as initialization with 56 bits.
     */
    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom)
        throws InvalidAlgorithmParameterException
    {
        engineInit(56, securerandom);
    }

    /**
     * Stores the random source first, then rejects any other size; a size of 64, for example,
     * throws IllegalArgumentException after the source has already been replaced.
     */
    protected void engineInit(int i, SecureRandom securerandom)
    {
        random = securerandom;
        if (i != 56)
        {
            throw new IllegalArgumentException("Key length must be 56 for DES.");
        } else
        {
            return;
        }
    }

    protected void engineInit(SecureRandom securerandom)
    {
        engineInit(56, securerandom);
    }
}
