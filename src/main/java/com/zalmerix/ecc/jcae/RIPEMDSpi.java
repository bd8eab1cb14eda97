/*
 * Abstract base digest class that passes its algorithm name straight to MD.
 */
package com.zalmerix.ecc.jcae;

public abstract class RIPEMDSpi extends MD {
    
    public RIPEMDSpi(String s) {
	super(s);
    }


}
