/*
 * Provides an RC5 block cipher through BlockCipherSpi, backed by an RC5 transform from
 * CryptoManager. initKey fills the inherited initArgs array in slot order: mode name, rounds, key
 * bytes, IV and word size in bits. Without an RC5ParameterSpec the cipher is RC5-32/12, with an
 * 8-byte block. Keys must be secret keys named RC5 or ARC5.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

public final class RC5CipherSpi extends BlockCipherSpi
{

    public RC5CipherSpi()
    {
        super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "RC5"), "RC5");
    }

    protected final void initKey(Key key, AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if(!(key instanceof SecretKey) || !key.getAlgorithm().equals("RC5") && !key.getAlgorithm().equals("ARC5"))
            throw new InvalidKeyException("wrong key");
        initArgs[0] = modeName;
        initArgs[1] = new Integer(12);
        initArgs[2] = key.getEncoded();
        initArgs[4] = new Integer(32);
        byte abyte0[] = null;
        if(algorithmparameterspec instanceof RC5ParameterSpec)
        {
            RC5ParameterSpec rc5parameterspec = (RC5ParameterSpec)algorithmparameterspec;
            initArgs[1] = new Integer(rc5parameterspec.getRounds());
            initArgs[4] = new Integer(rc5parameterspec.getWordSize());
            abyte0 = rc5parameterspec.getIV();
        } else
        if(algorithmparameterspec instanceof IvParameterSpec)
            abyte0 = ((IvParameterSpec)algorithmparameterspec).getIV();
        else
        if(algorithmparameterspec != null)
            throw new InvalidAlgorithmParameterException("wrong params");
        if(modeName.equals("ECB"))
        {
            if(abyte0 != null)
                throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");
        } else
        if(abyte0 == null)
        {
            // Without an IV, decryption fails and encryption makes a random IV of one block.
            if(mode == CryptoTransform.DECRYPT)
                throw new InvalidAlgorithmParameterException("wrong params");
            abyte0 = new byte[((Integer)initArgs[4]).intValue() / 4];
            if(random == null)
                RNGSpi.createRandom().nextBytes(abyte0);
            else
                random.nextBytes(abyte0);
        }
        initArgs[3] = abyte0;
    }
}
