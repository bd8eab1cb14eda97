/*
 * Offers a 128-bit AES-XCBC MAC by reusing the 96-bit MAC provider with a different transform, and
 * by bringing any AES key to exactly 16 bytes before the parent's 16-byte check. This constructor
 * runs after the parent's, so it replaces the transform and macLength that the parent set up.
 * engineInit then normalizes the key and hands it to the parent, which initializes this replaced
 * transform.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES_XCBC_Mac128Spi extends AES_XCBC_Mac96Spi
{

    public AES_XCBC_Mac128Spi()
    {
        transform = (CryptoTransform)CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE, "XCBC_MAC128");
        macLength = transform.outputSize(0, true);
    }

    protected final void engineInit(Key key, AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidKeyException
    {
        if(key instanceof SecretKey && key.getAlgorithm().startsWith("AES"))
        {
            byte abyte0[] = key.getEncoded();
            int i = abyte0.length;
            // For example, a 10-byte key is copied into the first 10 bytes, and bytes 10 to 15 are
            // set to zero.
            if(i < 16)
            {
                // short keys are padded with zeros to 128 bits
                byte abyte1[] = new byte[16];
                System.arraycopy(abyte0, 0, abyte1, 0, i);
                Arrays.fill(abyte1, i, 16, (byte)0);
                key = new SecretKeySpec(abyte1, "AES-128");
            } else
            if(i == 16)
            {
                key = (SecretKey)key;
            } else
            {
                // long keys are reduced to 128 bits by a MAC under an all-zero key
                abyte0 = (new byte[] {
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0
                });
                Mac mac1;
                try
                {
                    // The MAC used to shorten the key is looked up by name through the JCA, and a
                    // failed lookup becomes an InvalidKeyException.
                    mac1 = Mac.getInstance("AES-XCBC-MAC-128", "Zalmerix");
                }
                catch(NoSuchAlgorithmException nosuchalgorithmexception)
                {
                    throw new InvalidKeyException(nosuchalgorithmexception.getMessage());
                }
                catch(NoSuchProviderException nosuchproviderexception)
                {
                    throw new InvalidKeyException(nosuchproviderexception.getMessage());
                }
                mac1.init(new SecretKeySpec(abyte0, "AES-128"));
                // A 24- or 32-byte key is replaced by the 128-bit MAC result, which then passes
                // the parent's length check.
                abyte0 = mac1.doFinal(key.getEncoded());
                key = new SecretKeySpec(abyte0, "AES-128");
            }
        } else
        {
            throw new InvalidKeyException("Invalid key, should be AES instance");
        }
        super.engineInit(key, algorithmparameterspec);
    }
}
