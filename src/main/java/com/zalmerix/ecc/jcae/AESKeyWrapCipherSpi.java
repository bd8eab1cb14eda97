/*
 * Provides an AES key-wrap cipher by handing AESCipherSpi a key-wrap transform that is fixed to
 * ECB with no padding. engineWrap and engineUnwrap each check the operation mode the cipher was
 * initialized for and run the whole input through the shared transform in one final call.
 * Afterwards they re-initialize that transform from the stored mode and initArgs, so the cipher
 * can be used again. Wrapped and unwrapped data must be a multiple of 8 bytes.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AESKeyWrapCipherSpi extends AESCipherSpi
{

    public AESKeyWrapCipherSpi()
    {
        this(-1);
    }

    public AESKeyWrapCipherSpi(int i)
    {
        super((CryptoTransform)CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE, "AESKeyWrap"), "AES", i);
        // Mode and padding are fixed here. The checked exceptions are rethrown as
        // InvalidParameterException because a constructor with no throws clause cannot pass them
        // on.
        try
        {
            engineSetMode("ECB");
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            throw new InvalidParameterException(nosuchalgorithmexception.getMessage());
        }
        try
        {
            engineSetPadding("NoPadding");
        }
        catch(NoSuchPaddingException nosuchpaddingexception)
        {
            throw new InvalidParameterException(nosuchpaddingexception.getMessage());
        }
    }

    /**
     * The key-wrap transform checks for whole 8-byte blocks itself and reports no input size.
     */
    protected boolean requiresBlockAlignment()
    {
        return false;
    }

    public Key engineUnwrap(byte abyte0[], String s, int i)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        // 4 is the unwrap operation mode
        if(opMode != UNWRAP)
            throw new IllegalStateException("InvalidState");
        // Key types 1 to 3 are the Cipher public, private and secret key constants, and any other
        // value is rejected before any decryption runs.
        switch(i)
        {
        case 1:
        case 2:
        case 3:
            checkInitialized();
            // A wrapped key of 24 bytes passes, while one of 20 bytes fails here, before the
            // transform is touched.
            if(abyte0.length % 8 != 0)
                throw new InvalidKeyException("wrappedKey.length%8!=0");
            Object obj = null;
            try
            {
                transform.init(mode, initArgs, null);
                abyte0 = transform.transform(abyte0, 0, abyte0.length, true);
                Key key = buildKey(abyte0, s, i);
                return key;
            }
            catch(IllegalStateException illegalstateexception)
            {
                throw new InvalidKeyException(illegalstateexception.getMessage());
            }
            finally
            {
                // Re-initializing in finally leaves the transform ready for another call even when
                // the unwrap or buildKey throws.
                transform.init(mode, initArgs, null);
            }

        default:
            throw new InvalidKeyException((new StringBuffer()).append("Key type cannot be produced: ").append(i).toString());
        }
    }

    public byte[] engineWrap(Key key)
        throws IllegalBlockSizeException
    {
        // 3 is the wrap operation mode
        if(opMode != WRAP)
            throw new IllegalStateException("InvalidState");
        checkInitialized();
        byte abyte0[] = key.getEncoded();
        if(abyte0.length % 8 != 0)
            throw new IllegalBlockSizeException("key length (bytes) % 8 != 0 - cannot AES wrap");
        Object obj = null;
        try
        {
            transform.init(CryptoTransform.ENCRYPT, initArgs, null);
            return transform.transform(abyte0, 0, abyte0.length, true);
        }
        finally
        {
            transform.init(mode, initArgs, random);
        }
    }
}
