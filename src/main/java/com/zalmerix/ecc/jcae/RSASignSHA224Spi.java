/*
 * Binds the RSA signing core to SHA-224 and 28 bytes, passing true where RawRSASignSHA224Spi
 * passes false.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA224Spi extends RSASignCoreSpi {

    public RSASignSHA224Spi () {
        super(true, "SHA-224", 28);
    }
}
