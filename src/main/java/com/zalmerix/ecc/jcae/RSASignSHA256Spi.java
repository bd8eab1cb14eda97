/*
 * Binds the RSA signing core to SHA-256 and 32 bytes, passing true where RawRSASignSHA256Spi
 * passes false.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA256Spi extends RSASignCoreSpi {

    public RSASignSHA256Spi () {
        super(true, "SHA-256", 32);
    }
}
