/*
 * Adapts a CMAC CryptoTransform, obtained from CryptoManager by name, to the JCA MacSpi interface.
 * engineInit passes the cipher name, block size, raw key bytes and MAC length from a
 * CMACAlgorithmParameterSpec to the transform. The update methods feed data with the final flag
 * false, and engineDoFinal calls the transform with no data and the flag true to get the tag.
 * engineInit has to run first, since it keys the transform and sets macLength.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

public class CMACSpi extends MacSpi
{

    private CryptoTransform cryptoTransform;

    /**
     * Set from the spec's tLen in engineInit and read back by engineGetMacLength.
     */
    private Integer macLength;

    public CMACSpi(){
        cryptoTransform = (CryptoTransform)CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE, "CMAC");
    }

    protected int engineGetMacLength(){
        return macLength.intValue();
    }

    protected void engineInit(Key key, AlgorithmParameterSpec algorithmParameterSpec)
        throws InvalidKeyException, InvalidAlgorithmParameterException{
        if(!(key instanceof SecretKey)){
            throw new InvalidKeyException("Invalid key");
        }
        if(!(algorithmParameterSpec instanceof CMACAlgorithmParameterSpec)){
            throw new InvalidAlgorithmParameterException("Invalid algorithm parameter spec");
        } else{
            CMACAlgorithmParameterSpec cmacalgorithmparameterspec = (CMACAlgorithmParameterSpec)algorithmParameterSpec;
            byte keyBytes[] = key.getEncoded();
            Integer blockSize = cmacalgorithmparameterspec.getBlockSize();
            String cipherName = cmacalgorithmparameterspec.getCipherName();
            macLength = cmacalgorithmparameterspec.getTLen();
            // The transform receives cipher name, block size, key bytes and MAC length in this
            // order as its init array; no random source is passed.
            cryptoTransform.init(CryptoTransform.GENKEY, new Object[] {
                        cipherName, blockSize, keyBytes, macLength
                    }, null);
            return;
        }
    }

    /**
     * Wraps the byte in a one-element array so single bytes go through the same non-final
     * transform call as arrays.
     */
    protected void engineUpdate(byte byte0){
        cryptoTransform.transform(new byte[] {
                byte0
            }, 0, 1, false);
    }

    protected void engineUpdate(byte abyte0[], int i, int j){
        cryptoTransform.transform(abyte0, i, j, false);
    }

    protected final byte[] engineDoFinal()
    {
        return cryptoTransform.transform(null, 0, 0, true);
    }

    protected void engineReset(){
        // Finishes any pending message and discards its tag, keeping the key, as HMACSpi does.
        if(cryptoTransform.getMode() != CryptoTransform.UNINIT)
            cryptoTransform.transform(null, 0, 0, true);
    }


}
