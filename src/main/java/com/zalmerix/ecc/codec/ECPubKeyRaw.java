package com.zalmerix.ecc.codec;

import java.io.Serializable;

/** assume object for input data is avaible
 *
 **/
public final class ECPubKeyRaw extends ECKeyRawCodec implements Serializable
{
    private static final long serialVersionUID = 799512417525918616L;
    
    protected void initResult(int len){
        super.initResult(len);
        result[0] = "ECPublicKey";
    }
}
