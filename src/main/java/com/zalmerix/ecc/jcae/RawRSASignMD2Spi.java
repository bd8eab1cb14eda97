/*
 * Creates an RSASignCoreSpi with the fixed arguments false, MD2 and 16, and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class RawRSASignMD2Spi extends RSASignCoreSpi {

    public RawRSASignMD2Spi () {
        super(false, "MD2", 16);
    }
}
