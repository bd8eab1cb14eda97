/*
 * Provides AES through BlockCipherSpi over the CryptoManager "AES" transform; in CCMSTAR and GCM
 * mode engineSetMode swaps in those transforms. initKey fills the inherited initArgs in the layout
 * each transform's init reads:
 *   ECB, CBC, CFB, OFB, CTR: mode name, block length in bits (counter bits in CTR), key, IV;
 *   CCMSTAR: "AES", nonce, associated data, key, MAC length in bytes;
 *   GCM: "AES", IV, AAD, tag length in bytes, key.
 * Keys are secret keys named AES... (AES, AES-128, AES128, ...) of 16, 24 or 32 bytes; a subclass
 * may fix the key length in bits.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.GCMParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.spec.AESParameterSpec;
import javax.security.spec.CCMSTARParameterSpec;

public class AESCipherSpi extends BlockCipherSpi
{
    /**
     * Required key length in bits, or -1 for any of 128, 192 and 256.
     */
    private int keyLen;

    public AESCipherSpi()
    {
        this((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "AES"), "AES", -1);
    }

    protected AESCipherSpi(CryptoTransform transform, String algorithmName, int keyLen)
    {
        super(transform, algorithmName);
        this.keyLen = keyLen;
    }

    protected int engineGetKeySize(Key key)
        throws InvalidKeyException
    {
        return checkKey(key).length * 8;
    }

    private byte[] checkKey(Key key)
        throws InvalidKeyException
    {
        if(!(key instanceof SecretKey) || key.getAlgorithm() == null || !key.getAlgorithm().startsWith("AES"))
            throw new InvalidKeyException("Invalid AES key.");
        byte abyte0[] = key.getEncoded();
        if(abyte0 == null || abyte0.length != 16 && abyte0.length != 24 && abyte0.length != 32 || keyLen != -1 && abyte0.length * 8 != keyLen)
            throw new InvalidKeyException("Invalid AES key length.");
        return abyte0;
    }

    protected void initKey(Key key, AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        byte abyte0[] = checkKey(key);
        if(modeName.equals("GCM"))
        {
            if(!(algorithmparameterspec instanceof GCMParameterSpec))
                throw new InvalidAlgorithmParameterException("GCM needs a GCMParameterSpec");
            GCMParameterSpec gcmparameterspec = (GCMParameterSpec)algorithmparameterspec;
            initArgs[0] = "AES";
            initArgs[1] = gcmparameterspec.getIV();
            initArgs[2] = gcmparameterspec.getAAD();
            initArgs[3] = gcmparameterspec.getTagLength();
            initArgs[4] = abyte0;
            return;
        }
        if(modeName.equals("CCMSTAR"))
        {
            if(!(algorithmparameterspec instanceof CCMSTARParameterSpec) || ((CCMSTARParameterSpec)algorithmparameterspec).getNonce() == null)
                throw new InvalidAlgorithmParameterException("CCMSTAR needs a CCMSTARParameterSpec with a nonce");
            CCMSTARParameterSpec ccmstarparameterspec = (CCMSTARParameterSpec)algorithmparameterspec;
            initArgs[0] = "AES";
            initArgs[1] = ccmstarparameterspec.getNonce();
            initArgs[2] = ccmstarparameterspec.getAssociatedData();
            initArgs[3] = abyte0;
            initArgs[4] = new Integer(ccmstarparameterspec.getMacLength());
            return;
        }
        byte iv[] = null;
        if(algorithmparameterspec instanceof IvParameterSpec)
            iv = ((IvParameterSpec)algorithmparameterspec).getIV();
        else
        if(algorithmparameterspec instanceof AESParameterSpec)
            iv = ((AESParameterSpec)algorithmparameterspec).getIV();
        else
        if(algorithmparameterspec != null)
            throw new InvalidAlgorithmParameterException("wrong params");
        initArgs[0] = modeName;
        // An AESParameterSpec carries the block length, which CTR reads as its counter bits.
        initArgs[1] = new Integer(algorithmparameterspec instanceof AESParameterSpec ? ((AESParameterSpec)algorithmparameterspec).getblockLen() : 128);
        initArgs[2] = abyte0;
        initArgs[4] = null;
        if(modeName.equals("ECB"))
        {
            if(iv != null)
                throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");
            initArgs[3] = null;
            return;
        }
        if(iv == null)
        {
            // No IV given: decryption cannot go on, encryption makes a random one.
            if(mode == CryptoTransform.DECRYPT)
                throw new InvalidAlgorithmParameterException("wrong params");
            iv = new byte[engineGetBlockSize()];
            if(random == null)
                RNGSpi.createRandom().nextBytes(iv);
            else
                random.nextBytes(iv);
        }
        initArgs[3] = iv;
    }

    protected Class[] getParamSpecClasses()
    {
        return new Class[] {
            IvParameterSpec.class, AESParameterSpec.class, CCMSTARParameterSpec.class, GCMParameterSpec.class
        };
    }

    protected AlgorithmParameters engineGetParameters()
    {
        AlgorithmParameters algorithmparameters;
        // Null until initKey has filled the nonce or IV slot, and on any failure.
        try
        {
            if(modeName.equals("GCM"))
            {
                if(initArgs[1] == null)
                    return null;
                algorithmparameters = AlgorithmParameters.getInstance("GCM", "Zalmerix");
                algorithmparameters.init(new GCMParameterSpec((byte[])initArgs[1], (byte[])initArgs[2], ((Integer)initArgs[3]).intValue()));
            } else
            if(modeName.equals("CCMSTAR"))
            {
                if(initArgs[1] == null)
                    return null;
                algorithmparameters = AlgorithmParameters.getInstance("CCMSTAR", "Zalmerix");
                int i = ((Integer)initArgs[4]).intValue();
                algorithmparameters.init(i == 0 ? new CCMSTARParameterSpec((byte[])initArgs[1]) : new CCMSTARParameterSpec((byte[])initArgs[1], (byte[])initArgs[2], i));
            } else
            {
                if(initArgs[3] == null)
                    return null;
                algorithmparameters = AlgorithmParameters.getInstance("AES", "Zalmerix");
                algorithmparameters.init(new IvParameterSpec((byte[])initArgs[3]));
            }
        }
        catch(Exception exception)
        {
            return null;
        }
        return algorithmparameters;
    }
}
