/*
 * Raw EC private key codec that inherits all coding from ECKeyRawCodec and only stamps
 * "ECPrivateKey" into cell 0 after the parent allocates the result.
 */
package com.zalmerix.ecc.codec;

import java.io.Serializable;

/** assume object for input data is avaialble
 *
 **/
public final class ECPrivKeyRaw extends ECKeyRawCodec implements Serializable
{
    private static final long serialVersionUID = -2728061471993822980L;
    
    protected void initResult(int len){
        super.initResult(len);
        result[0] = "ECPrivateKey";
    }
}
