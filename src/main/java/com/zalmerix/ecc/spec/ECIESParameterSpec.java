package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.fips.FIPSException;

/**
 * ECIESParameterSpec is used to specify optional paramters 
 */
public class ECIESParameterSpec extends javax.security.spec.SharedInfoParameterSpec {

    private boolean backwardsCompatibility = false;

    /**
     * ECIESParameterSpec should be used to specify OID's used in the shared info
     * @param backwardsCompatibility if the shared info should be returned as an empty octet string instead
     * of a null pointer.
     */
    public ECIESParameterSpec(boolean backwardsCompatibility){
        super();
        this.backwardsCompatibility = backwardsCompatibility;
    }

    /** 
     * ECIESParameterSpec constructor
     * @param sharedInfo ASN.1 encoded byte[][], a sequence of 
     * at most two elements in the array, both of which may be null.
     * @throws IllegalArgumentException when the array of bytes is larger
     * than 2 elements long.
     */
    public ECIESParameterSpec(byte sharedInfo[][]) 
    throws IllegalArgumentException{
        super(sharedInfo);
        if(sharedInfo.length > 2){
            throw new IllegalArgumentException(
            "sharedInfo cannot be longer than 2 elements");
        }
    }

    /** 
     * ECIESParameterSpec constructor
     * @param backwardsCompatibility if the shared info should be returned as an empty octet string instead
     * of a null pointer.
     * @param sharedInfo ASN.1 encoded byte[][], a sequence of 
     * at most two elements in the array, both of which may be null.
     */
    public ECIESParameterSpec(boolean backwardsCompatibility, 
            byte sharedInfo[][]){
        this(sharedInfo);
        this.backwardsCompatibility = backwardsCompatibility;
    }

    /**
     * returns the value of the backwards compatibility flag
     * @return backwardsCompatibility
     */
    public boolean getBackwardsCompatibility(){
        return backwardsCompatibility;
    }


    /**
     * Zeroize this parameter spec and clear the backwards compatibility flag.
     * @throws FIPSException if there is a failure in zeroizing
     */ 
    public void zeroize() throws FIPSException{
        super.zeroize();
        backwardsCompatibility = false;
    }

}
