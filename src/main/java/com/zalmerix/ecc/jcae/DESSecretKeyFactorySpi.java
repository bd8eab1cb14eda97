/*
 * Converts between DES secret keys and key specs for the JCA SecretKeyFactory service. The keys it
 * creates are SecretKeyZeroizeable objects labeled DES, built from a SecretKeySpec, a DESKeySpec
 * or another RAW DES key. engineGetKeySpec checks the requested class against class objects that
 * are loaded by name and cached in static fields.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DESSecretKeyFactorySpi extends SecretKeyFactorySpi
{
    static Class keySpecClass;
    static Class secretKeySpecClass;
    static Class desKeySpecClass;

    public DESSecretKeyFactorySpi()
    {
    }

    public SecretKey engineGenerateSecret(KeySpec keyspec)
        throws InvalidKeySpecException
    {
        // The algorithm named in a SecretKeySpec is not checked; its bytes are labeled DES
        // regardless.
        if (keyspec instanceof SecretKeySpec)
        {
            SecretKeySpec secretkeyspec = (SecretKeySpec)keyspec;
            return new SecretKeyZeroizeable(secretkeyspec.getEncoded(), "DES");
        }
        if (keyspec instanceof DESKeySpec)
        {
            DESKeySpec deskeyspec = (DESKeySpec)keyspec;
            byte byte0[] = deskeyspec.getKey();
            return new SecretKeyZeroizeable(byte0, "DES");
        } else
        {
            throw new InvalidKeySpecException("Invalid key spec");
        }
    }

    public KeySpec engineGetKeySpec(SecretKey secretkey, Class class1)
        throws InvalidKeySpecException
    {
        // class1 must be KeySpec or a subtype. A key that is already an instance of class1 is
        // returned unchanged; otherwise only RAW DES keys are converted. SecretKeySpec is tried
        // before DESKeySpec, so a request for KeySpec.class yields a SecretKeySpec, because
        // KeySpec is assignable from SecretKeySpec.
        if ((keySpecClass == null ? (keySpecClass = loadClass("java.security.spec.KeySpec")) : keySpecClass).isAssignableFrom(class1))
        {
            if (class1.isAssignableFrom(secretkey.getClass()))
            {
                return (KeySpec)secretkey;
            }
            if (secretkey.getFormat().equalsIgnoreCase("RAW") && secretkey.getAlgorithm().equalsIgnoreCase("DES"))
            {
                if (class1.isAssignableFrom(secretKeySpecClass == null ? (secretKeySpecClass = loadClass("javax.crypto.spec.SecretKeySpec")) : secretKeySpecClass))
                {
                    return new SecretKeySpec(secretkey.getEncoded(), "DES");
                }
                if (class1.isAssignableFrom(desKeySpecClass == null ? (desKeySpecClass = loadClass("javax.crypto.spec.DESKeySpec")) : desKeySpecClass))
                {
                    try
                    {
                        // DESKeySpec throws InvalidKeyException when given fewer than 8 key bytes;
                        // that is rethrown as InvalidKeySpecException with the same message.
                        return new DESKeySpec(secretkey.getEncoded());
                    }
                    catch (InvalidKeyException invalidkeyexception)
                    {
                        throw new InvalidKeySpecException(invalidkeyexception.getMessage());
                    }
                } else
                {
                    throw new InvalidKeySpecException("Invalid key spec");
                }
            } else
            {
                throw new InvalidKeySpecException("Invalid key");
            }
        } else
        {
            throw new InvalidKeySpecException("Invalid key spec");
        }
    }

    public SecretKey engineTranslateKey(SecretKey secretkey)
        throws InvalidKeyException
    {
        // Format and algorithm names are compared ignoring case, so "raw" and "des" are accepted
        // too.
        if (secretkey.getFormat().equalsIgnoreCase("RAW") && secretkey.getAlgorithm().equalsIgnoreCase("DES"))
        {
            return new SecretKeyZeroizeable(secretkey.getEncoded(), "DES");
        } else
        {
            throw new InvalidKeyException("Invalid key");
        }
    }

    /**
     * Reports a missing class as NoClassDefFoundError, so the lookups in engineGetKeySpec need no
     * checked exception handling.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
