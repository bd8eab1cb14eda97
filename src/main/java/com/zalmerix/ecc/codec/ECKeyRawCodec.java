/*
 * Raw EC key codec shared by ECPrivKeyRaw and ECPubKeyRaw. encode copies the buffered bytes into
 * result[1]. decode puts the key bytes in result[2] and, in result[1], a curve description built
 * from the params given to init. Cell 0 is left to the subclass's initResult, because ECCodec's
 * version only allocates.
 */
package com.zalmerix.ecc.codec;

import java.io.Serializable;

/** not declared as final, so it could be used as 
 * a general base codec for other codec.
 */
public class ECKeyRawCodec extends ECCodec implements Serializable
{
    private static final long serialVersionUID = -7636186516421082988L;
    
    protected ECKeyRawCodec(){
        super("RAW encoding");
    }
    
    /**
     * super.outputSize() is 1, since ECCodec adds 1 to the base's 0. Encoding gives 2 cells and
     * decoding gives 3. When curve[0] is an Integer, decoding gives 3 + curve.length; e.g. four
     * curve values make 7 cells, with the values in cells 3..6.
     */
    public int outputSize(){
        if ( mode == DECODE && curve != null && curve[0] instanceof Integer ){
            return super.outputSize()+2+curve.length;
        }else if ( mode == DECODE ){
            return super.outputSize()+2;
        }else if ( mode == ENCODE ){
            return super.outputSize()+1;
        }
        throw new IllegalStateException("wrong mode.");
    }
    
    protected void encode(){
        initResult(outputSize());
        byte[] key=new byte[doff];
        System.arraycopy(data,0,key,0,doff);
        result[1] = key;
    }
    
    protected void decode(){
        initResult(outputSize());
        byte[] key = new byte[doff];
        System.arraycopy(data,0,key,0,doff);
        result[2] = key;
                
        // No params gives "ImplicitlyCA", and a String first element is used as the name.
        // Otherwise "ECParameters" is stored and the curve elements are copied from index 3 on.
        if ( curve==null ){
            result[1] = "ImplicitlyCA";   
        }else if ( curve[0] instanceof String ){
            result[1] = curve[0]; // be it an oid.
        }else {
            result[1] = "ECParameters";
            int j=3; // result start from 0,1,2
            for (int i=0; i < curve.length; i++) {
                result[j] = curve[i];
                j++;
            }
        }
    }
}
