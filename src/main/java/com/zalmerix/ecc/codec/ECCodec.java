package com.zalmerix.ecc.codec;

import java.io.Serializable;

/** assume object for input data is available,
 * this class also declared as serializable.
 */
public abstract class ECCodec extends CryptoCodec implements Serializable
{
    private static final long serialVersionUID = -5114056863981827659L;
    
    protected ECCodec(String format){ super(format); }
    protected Object[] curve;
    
    public void reset(){ super.reset(); curve=null; }
    
    /** params could be oid, field type, curve parameters
     */
    public void init(int mode, Object[] params)
    throws IllegalArgumentException { 
        super.init(mode,params); 
        curve = params;
    }
    
    public int outputSize(){
        return super.outputSize()+1;
    }
    
    protected void initResult(int len){
        if ( result==null || result.length != len ){
            result = new Object[len];
        }
    }
    
    protected void dataOK(boolean isObject){
        if ( this.mode == CryptoCodec.ENCODE 
                && this.type.equals("ECParams")){
            return;
        }
        super.dataOK(isObject);
    }
}
