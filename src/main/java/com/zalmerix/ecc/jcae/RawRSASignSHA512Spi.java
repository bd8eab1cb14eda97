/*
 * RSA signing core bound to SHA-512 and 64 bytes with false, where RSASignSHA512Spi passes true.
 */
package com.zalmerix.ecc.jcae;

public final class RawRSASignSHA512Spi extends RSASignCoreSpi {

    public RawRSASignSHA512Spi () {
        super(false, "SHA-512", 64);
    }
}
