/*
 * Carries CMAC settings derived from a block cipher spec. Only an AESParameterSpec is accepted;
 * its block length is taken, the cipher name is fixed to AES and the MAC length comes from the
 * caller.
 */
package com.zalmerix.ecc.jcae;

import java.security.spec.AlgorithmParameterSpec;

import javax.security.spec.AESParameterSpec;

public class CMACAlgorithmParameterSpec
    implements AlgorithmParameterSpec
{

    private String cipherName;
    private Integer blockSize;
    private Integer tLen; 

    public CMACAlgorithmParameterSpec(AlgorithmParameterSpec baseParams, Integer MACsize)
    {
        // Any other spec type is rejected in the else branch, and a null MAC length is rejected
        // even for AES.
        if(baseParams instanceof AESParameterSpec){
            blockSize = ((AESParameterSpec)baseParams).getblockLen();
            cipherName = "AES";
            if (MACsize == null )
            {
            	throw new IllegalArgumentException("MAC length is not provided");
            }
            tLen = MACsize;
        }
        else
        {
            throw new IllegalArgumentException((new StringBuffer()).append("class ").append(baseParams.getClass()).append(" is not supported as algorithm parameter spec").toString());
        }
    }

    public Integer getBlockSize()
    {
        return blockSize;
    }

    public String getCipherName()
    {
        return cipherName;
    }

    public Integer getTLen(){
    	return tLen;
    }
}
