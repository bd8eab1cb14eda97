/*
 * Adapts an "HMAC" CryptoTransform to MacSpi for the hash named by the subclass. The hash name is
 * kept and sent again, together with the key bytes, on each engineInit. Updates stream bytes into
 * the transform with the final flag false. engineDoFinal passes no input with the flag true and
 * returns the tag.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

abstract class HMACSpi extends MacSpi
{

    protected HMACSpi(String s)
    {
        transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "HMAC");
        hashName = s;
        // Initialised with a one-byte key so that outputSize can be asked for in the constructor;
        // engineInit replaces that key.
        transform.init(CryptoTransform.GENKEY, new Object[] {
            s, new byte[] {
                1
            }
        }, null);
        // The MAC length is read once here and served from the cache afterwards.
        macLength = transform.outputSize(0, true);
    }

    protected final byte[] engineDoFinal()
    {
        return transform.transform(null, 0, 0, true);
    }

    protected final int engineGetMacLength()
    {
        return macLength;
    }

    protected final void engineInit(Key key, AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        transform.init(CryptoTransform.GENKEY, new Object[] {
            hashName, key.getEncoded()
        }, null);
    }

    protected final void engineReset()
    {
        // Reset finishes any pending computation and discards its result; this is skipped when
        // getMode() returns 0.
        if(transform.getMode() != CryptoTransform.UNINIT)
            transform.transform(null, 0, 0, true);
    }

    protected final void engineUpdate(byte byte0)
    {
        // A single byte is wrapped in a one-element array so it can go through the same transform
        // call.
        byte abyte0[] = new byte[1];
        abyte0[0] = byte0;
        transform.transform(abyte0, 0, 1, false);
    }

    protected final void engineUpdate(byte abyte0[], int i, int j)
    {
        transform.transform(abyte0, i, j, false);
    }

    private CryptoTransform transform;
    private String hashName;
    private int macLength;
}
