/*
 * RSA signing core bound to SHA-384 and 48 bytes with false, where RSASignSHA384Spi passes true.
 */
package com.zalmerix.ecc.jcae;

public final class RawRSASignSHA384Spi extends RSASignCoreSpi {

    public RawRSASignSHA384Spi () {
        super(false, "SHA-384", 48);
    }
}
