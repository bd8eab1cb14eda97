/*
 * Creates an RSASignCoreSpi with the fixed arguments false, SHA-1 and 20, and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class RawRSASignSHA1Spi extends RSASignCoreSpi {

    public RawRSASignSHA1Spi () {
        super(false, "SHA-1", 20);
    }
}
