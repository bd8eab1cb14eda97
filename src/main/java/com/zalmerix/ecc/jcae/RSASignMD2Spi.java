/*
 * Creates an RSASignCoreSpi with the fixed arguments true, MD2 and 16, and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignMD2Spi extends RSASignCoreSpi {

    public RSASignMD2Spi () {
        super(true, "MD2", 16);
    }
}
