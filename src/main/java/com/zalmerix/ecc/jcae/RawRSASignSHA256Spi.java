/*
 * RSA signing core bound to SHA-256 and 32 bytes with false, where RSASignSHA256Spi passes true.
 */
package com.zalmerix.ecc.jcae;

public final class RawRSASignSHA256Spi extends RSASignCoreSpi {

    public RawRSASignSHA256Spi () {
        super(false, "SHA-256", 32);
    }
}
