/*
 * Raw DSA signature codec. encode copies the buffered bytes into result[1], and decode splits them
 * into equal halves r and s in result[1] and result[2]; result[0] is always "DSA".
 */
package com.zalmerix.ecc.codec;

import java.io.Serializable;

/** DSA signature is defined as {byte[] r, byte[] s}. 
 */
public class DSASigRaw extends CryptoCodec implements Serializable
{
    private static final long serialVersionUID = 5535605718670250939L;
    
    public DSASigRaw(){ super("RAW encoding"); }
    
    /**
     * Two cells when encoding (tag, bytes) and three when decoding (tag, r, s); UNINIT throws.
     */
    public int outputSize(){
        if(mode == ENCODE){ return 2; }
        else if ( mode == DECODE ) { return 3; }
        else{ throw new IllegalStateException( "not initialized.");}
    }
    
    /**
     * Reuses result only when its length already matches. codecToObject nulls result after each
     * run, so a new array is the usual case.
     */
    protected void initResult(int len){
        if ( result== null || result.length != len){
            result = new Object[len];
        }
        result[0] = "DSA";
    }
    
    protected void encode(){
        initResult(outputSize());
        byte[] sig = new byte[doff];
        System.arraycopy(data,0,sig,0,doff);
        result[1] = sig;
    }
    
    protected void decode(){
        initResult(outputSize());
        // An odd length can't be split evenly. Example: 64 bytes give r as bytes 0..31 and s as
        // bytes 32..63.
        if ( doff%2 == 1 ){ throw new IllegalArgumentException("wrong signature format.");}
        
        byte[] r = new byte[doff/2];
        byte[] s = new byte[doff/2];
        System.arraycopy(data,0,r,0,doff/2);
        System.arraycopy(data,doff/2,s,0,doff/2);
        result[1] = r;
        result[2] = s;
    }
}
