/*
 * Implements Translator by passing EC parameters, keys and key specs through unchanged in both the
 * 1_3 to 1_5 and 1_5 to 1_3 directions. The two generate methods build nothing and always return
 * null, so callers using this translator must supply keys another way.
 */
package com.zalmerix.ecc.jcae;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

public class IdentityTranslator
    implements Translator
{

    public IdentityTranslator()
    {
    }

    public AlgorithmParameterSpec translateECParams_1_3_to_1_5(Class class1, AlgorithmParameterSpec algorithmparameterspec)
    {
        return algorithmparameterspec;
    }

    public AlgorithmParameterSpec translateECParams_1_5_to_1_3(Class class1, AlgorithmParameterSpec algorithmparameterspec)
    {
        return algorithmparameterspec;
    }

    public Key translateECKey_1_5_to_1_3(Key key)
    {
        return key;
    }

    public Key translateECKey_1_3_to_1_5(Key key)
    {
        return key;
    }

    public KeySpec translateECKeySpec_1_3_to_1_5(KeySpec keyspec)
    {
        return keyspec;
    }

    public KeySpec translateECKeySpec_1_5_to_1_3(KeySpec keyspec)
    {
        return keyspec;
    }

    /**
     * Always returns null, whatever spec and parameters are given.
     */
    public PrivateKey generatePrivate(KeySpec keyspec, AlgorithmParameterSpec algorithmparameterspec)
    {
        return null;
    }

    public PublicKey generatePublic(KeySpec keyspec, AlgorithmParameterSpec algorithmparameterspec)
    {
        // Always returns null, like generatePrivate.
        return null;
    }
}
