/*
 * Binds the RSA signing core to SHA-256 and its 32-byte digest size through the two-argument
 * constructor.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA256NoHashSpi extends RSASignCoreSpi {

    public RSASignSHA256NoHashSpi () {
        super("SHA-256", 32);
    }
}
