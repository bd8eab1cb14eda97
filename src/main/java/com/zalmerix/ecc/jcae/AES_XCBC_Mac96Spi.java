/*
 * Implements a JCA MAC over an XCBC_MAC96 transform obtained from CryptoManager. engineInit
 * accepts only a 16-byte AES secret key and initializes the transform with a new AES transform and
 * the key bytes. Updates feed data into the transform without finishing it, and engineDoFinal
 * finishes it with no further input and returns the MAC.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

public class AES_XCBC_Mac96Spi extends MacSpi
{

    public AES_XCBC_Mac96Spi()
    {
        transform = (CryptoTransform)CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE, "XCBC_MAC96");
        // The MAC length is the transform's final output size for zero bytes of input.
        macLength = transform.outputSize(0, true);
    }

    protected void engineInit(Key key, AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidKeyException
    {
        if(!(key instanceof SecretKey) || !key.getAlgorithm().startsWith("AES"))
            throw new InvalidKeyException("Invalid key, should be AES instance");
        // Keys of any other length are rejected, so a subclass must shorten or pad its keys before
        // calling this method.
        if(key.getEncoded().length != 16)
        {
            throw new InvalidKeyException("Invalid key size, should be 128 bit");
        } else
        {
            CryptoTransform cryptotransform;
            try
            {
                cryptotransform = (CryptoTransform)CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE, "AES");
            }
            catch(Exception exception)
            {
                throw new InvalidKeyException(exception.getMessage());
            }
            transform.init(CryptoTransform.GENKEY, new Object[] {
                cryptotransform, key.getEncoded(), "AES-128"
            }, null);
            return;
        }
    }

    protected final void engineReset()
    {
        // Resetting finishes any computation already under way and discards its result.
        if(transform.getMode() != CryptoTransform.UNINIT)
            transform.transform(null, 0, 0, true);
    }

    protected final void engineUpdate(byte byte0)
    {
        transform.transform(new byte[] {
            byte0
        }, 0, 1, false);
    }

    protected final void engineUpdate(byte abyte0[], int i, int j)
    {
        transform.transform(abyte0, i, j, false);
    }

    protected final byte[] engineDoFinal()
    {
        return transform.transform(null, 0, 0, true);
    }

    protected final int engineGetMacLength()
    {
        return macLength;
    }

    protected CryptoTransform transform;
    protected int macLength;
}
