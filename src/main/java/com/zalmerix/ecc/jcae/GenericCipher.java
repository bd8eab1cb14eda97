/*
 * Wraps and unwraps keys on top of a subclass's cipher engine. Wrapping runs the key's encoded
 * bytes through engineDoFinal. Unwrapping runs the wrapped bytes back through engineDoFinal and
 * rebuilds a Key from the result with buildKey. Both depend on opMode, which a subclass must set
 * to 3 (wrap) or 4 (unwrap) before these calls; any other value makes them throw
 * IllegalStateException. The key-type codes 1, 2 and 3 match the javax.crypto.Cipher constants
 * PUBLIC_KEY, PRIVATE_KEY and SECRET_KEY.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

abstract class GenericCipher
    extends CipherSpi
{
    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;
    public static final int WRAP = 3;
    public static final int UNWRAP = 4;
    /**
     * Starts at -1 so both wrap and unwrap are refused until a subclass stores a mode; the values
     * follow the constants above.
     */
    protected int opMode = -1;

    public GenericCipher()
    {
    }

    public byte[] engineWrap(Key key)
        throws IllegalBlockSizeException, InvalidKeyException
    {
        byte[] abyte1;
        if(opMode != WRAP)
            throw new IllegalStateException("InvalidState");
        try
        {
            // The whole encoding goes through one engineDoFinal call, so the subclass must be able
            // to finish a complete message here.
            byte abyte0[] = key.getEncoded();
            abyte1 = engineDoFinal(abyte0, 0, abyte0.length);
        }
        catch(BadPaddingException badpaddingexception)
        {
            // BadPaddingException is not declared by engineWrap, so it is rethrown as
            // IllegalBlockSizeException.
            throw new IllegalBlockSizeException(badpaddingexception.toString());
        }
        return abyte1;
    }

    public Key engineUnwrap(byte abyte0[], String s, int i)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        if(opMode != UNWRAP)
            throw new IllegalStateException("InvalidState");
        // The key type is checked before any decryption, so a bad type fails without running the
        // cipher.
        if(i != 3 && i != 1 && i != 2)
            throw new InvalidKeyException("InvalidUnwrapKeyType");
        Key key;
        try
        {
            // The decrypted bytes replace the input reference, and buildKey interprets them.
            abyte0 = engineDoFinal(abyte0, 0, abyte0.length);
            key = buildKey(abyte0, s, i);
        }
        catch(IllegalBlockSizeException illegalblocksizeexception)
        {
            // Cipher failures while unwrapping are reported as InvalidKeyException, which
            // engineUnwrap declares.
            throw new InvalidKeyException(illegalblocksizeexception.toString());
        }
        catch(BadPaddingException badpaddingexception)
        {
            throw new InvalidKeyException(badpaddingexception.toString());
        }
        return key;
    }

    protected Key buildKey(byte abyte0[], String s, int i)
        throws NoSuchAlgorithmException, InvalidKeyException
    {
        try
        {
            // The check is repeated because buildKey is protected and can be called without going
            // through engineUnwrap.
            if(i != 3 && i != 1 && i != 2)
                throw new InvalidKeyException((new StringBuffer()).append("Invalid key type ").append(i).toString());
            Key key = null;
            if(i == 3)
            {
                SecretKeyFactory secretkeyfactory = null;
                try
                {
                    // The "Zalmerix" provider is tried first; only NoSuchAlgorithmException leads
                    // to the fallback search of all providers.
                    secretkeyfactory = SecretKeyFactory.getInstance(s, "Zalmerix");
                }
                catch(NoSuchAlgorithmException nosuchalgorithmexception)
                {
                    try
                    {
                        secretkeyfactory = SecretKeyFactory.getInstance(s);
                    }
                    catch(NoSuchAlgorithmException nosuchalgorithmexception1) { }
                }
                // If no provider offers a SecretKeyFactory for s, the factory stays null and the
                // raw SecretKeySpec is returned as the key.
                SecretKeySpec secretkeyspec = new SecretKeySpec(abyte0, s);
                if(secretkeyfactory != null)
                    key = secretkeyfactory.generateSecret(secretkeyspec);
                else
                    key = secretkeyspec;
            } else
            {
                KeyFactory keyfactory = null;
                try
                {
                    keyfactory = KeyFactory.getInstance(s, "Zalmerix");
                }
                catch(NoSuchAlgorithmException nosuchalgorithmexception2)
                {
                    // Unlike the secret-key path, a missing KeyFactory here propagates
                    // NoSuchAlgorithmException to the caller.
                    keyfactory = KeyFactory.getInstance(s);
                }
                if(i == 1)
                {
                    // Public keys must be X.509 encoded and private keys PKCS#8 encoded; the
                    // factory rejects any other layout.
                    X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(abyte0);
                    key = keyfactory.generatePublic(x509encodedkeyspec);
                } else
                if(i == 2)
                {
                    PKCS8EncodedKeySpec pkcs8encodedkeyspec = new PKCS8EncodedKeySpec(abyte0);
                    key = keyfactory.generatePrivate(pkcs8encodedkeyspec);
                }
            }
            return key;
        }
        catch(NoSuchProviderException nosuchproviderexception)
        {
            // If the "Zalmerix" provider is not installed, getInstance throws
            // NoSuchProviderException before any fallback runs, so both key paths end here.
            throw new InvalidKeyException(nosuchproviderexception.getMessage());
        }
        catch(InvalidKeySpecException invalidkeyspecexception)
        {
            // A spec that the factory cannot parse is reported as InvalidKeyException.
            throw new InvalidKeyException(invalidkeyspecexception.getMessage());
        }
    }
}
