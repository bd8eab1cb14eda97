/*
 * Builds and converts AES secret keys for the JCA. Raw bytes from a SecretKeySpec, or from another
 * raw AES key, are placed in a new SecretKeyZeroizeable labelled AES. A key can also be turned
 * back into its own class or into a SecretKeySpec. The Class objects used for the spec checks are
 * loaded by name once and cached in static fields.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class AESSecretKeyFactorySpi extends SecretKeyFactorySpi
{

    public AESSecretKeyFactorySpi()
    {
    }

    public SecretKey engineGenerateSecret(KeySpec keyspec)
        throws InvalidKeySpecException
    {
        SecretKey secretkey = null;
        if(!(keyspec instanceof SecretKeySpec))
        {
            throw new InvalidKeySpecException("Invalid key spec");
        } else
        {
            SecretKeySpec secretkeyspec = (SecretKeySpec)keyspec;
            // Only the key bytes are used: the spec's algorithm name is not checked, and the
            // result is always labelled AES.
            secretkey = new SecretKeyZeroizeable(secretkeyspec.getEncoded(), "AES");
            return secretkey;
        }
    }

    public KeySpec engineGetKeySpec(SecretKey secretkey, Class class1)
        throws InvalidKeySpecException
    {
        // The requested class must be KeySpec or a subtype. A key that is already an instance of
        // the requested class is returned itself rather than copied.
        if(!(keySpecClass != null ? keySpecClass : (keySpecClass = loadClass("java.security.spec.KeySpec"))).isAssignableFrom(class1))
            throw new InvalidKeySpecException("Invalid key spec");
        if(class1.isAssignableFrom(secretkey.getClass()))
            return (KeySpec)secretkey;
        // Otherwise the key must be an AES key in RAW format, with both names compared ignoring
        // case, and the requested class must accept a SecretKeySpec.
        if(!secretkey.getFormat().equalsIgnoreCase("RAW") || !secretkey.getAlgorithm().equalsIgnoreCase("AES"))
            throw new InvalidKeySpecException("Invalid key");
        if(class1.isAssignableFrom(secretKeySpecClass != null ? secretKeySpecClass : (secretKeySpecClass = loadClass("javax.crypto.spec.SecretKeySpec"))))
        {
            return new SecretKeySpec(secretkey.getEncoded(), "AES");
        } else
        {
            throw new InvalidKeySpecException("Invalid key spec");
        }
    }

    public SecretKey engineTranslateKey(SecretKey secretkey)
        throws InvalidKeyException
    {
        if(!secretkey.getFormat().equalsIgnoreCase("RAW") || !secretkey.getAlgorithm().equalsIgnoreCase("AES"))
            throw new InvalidKeyException("Invalid key");
        else
            return new SecretKeyZeroizeable(secretkey.getEncoded(), "AES");
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static Class keySpecClass;
    static Class secretKeySpecClass;
}
