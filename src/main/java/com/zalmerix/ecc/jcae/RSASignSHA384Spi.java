/*
 * Binds the RSA signing core to SHA-384 and 48 bytes, passing true where RawRSASignSHA384Spi
 * passes false.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA384Spi extends RSASignCoreSpi {

    public RSASignSHA384Spi () {
        super(true, "SHA-384", 48);
    }
}
