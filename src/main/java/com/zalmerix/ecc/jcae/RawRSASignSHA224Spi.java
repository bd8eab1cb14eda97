/*
 * RSA signing core bound to SHA-224 and 28 bytes with false, where RSASignSHA224Spi passes true.
 */
package com.zalmerix.ecc.jcae;

public final class RawRSASignSHA224Spi extends RSASignCoreSpi {

    public RawRSASignSHA224Spi () {
        super(false, "SHA-224", 28);
    }
}
