/*
 * Binds the RSA signing core to SHA-512 and 64 bytes, passing true where RawRSASignSHA512Spi
 * passes false.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA512Spi extends RSASignCoreSpi {

    public RSASignSHA512Spi () {
        super(true, "SHA-512", 64);
    }
}
