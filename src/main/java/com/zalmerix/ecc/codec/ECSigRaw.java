/*
 * Raw ECDSA signature codec that works like DSASigRaw but under ECCodec, tagging cell 0 "ECDSA".
 * encode copies the buffered bytes into cell 1, and decode splits them into equal halves r and s.
 */
package com.zalmerix.ecc.codec;

import java.io.Serializable;

/** r&s pair abstracted as Object[], stores in
 * index 1 and 2. index 0 holds the signature type (ECDSA).
 */
public class ECSigRaw extends ECCodec implements Serializable
{
    
    private static final long serialVersionUID = 68510269577815829L;
    
    public ECSigRaw(){ super("RAW encoding"); }
    
    /**
     * Returns fixed sizes without calling super, so ECCodec's extra cell is not added.
     */
    public int outputSize(){
        if(mode == ENCODE){ return 2; }
        else if ( mode == DECODE ) { return 3; }
        else{ throw new IllegalStateException( "not initialized.");}
    }
    
    protected void initResult(int len){
        super.initResult(len);
        result[0] = "ECDSA";
    }
    
    protected void encode(){
        initResult(outputSize());
        byte[] sig = new byte[doff];
        System.arraycopy(data,0,sig,0,doff);
        result[1] = sig;
    }
    
    protected void decode(){
        initResult(outputSize());
        // An odd length can't be halved; e.g. 48 bytes give r as bytes 0..23 and s as bytes
        // 24..47.
        if ( doff%2 == 1 ){ throw new IllegalArgumentException("wrong signature format.");}
        
        byte[] r = new byte[doff/2];
        byte[] s = new byte[doff/2];
        System.arraycopy(data,0,r,0,doff/2);
        System.arraycopy(data,doff/2,s,0,doff/2);
        result[1] = r;
        result[2] = s;
    }
}
