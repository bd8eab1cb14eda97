/*
 * Message digest SPI that registers itself under the name RIPEMD-160.
 */
package com.zalmerix.ecc.jcae;

public class RIPEMD160Spi extends RIPEMDSpi {
    public RIPEMD160Spi() {
	super("RIPEMD-160");
    }
}
