/*
 * Reuses the parent MAC computation unchanged, but copies out all 16 bytes of the final chaining
 * value instead of 12.
 */
package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * XCBC_MAC<P> Rijndael
 */
public class XCBC_MAC128 extends XCBC_MAC96 implements Serializable {
    
    private static final long serialVersionUID = -2163761752337731401L;
    
    public XCBC_MAC128() {
        super("XCBC_MAC128", 16);
    }

}
