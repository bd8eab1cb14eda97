/*
 * Creates an RSASignCoreSpi with the fixed arguments true, SHA-1 and 20, and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA1Spi extends RSASignCoreSpi {

    public RSASignSHA1Spi () {
        super(true, "SHA-1", 20);
    }
}
