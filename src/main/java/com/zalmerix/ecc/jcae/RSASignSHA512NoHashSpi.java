/*
 * Binds the RSA signing core to SHA-512 and its 64-byte digest size through the two-argument
 * constructor.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA512NoHashSpi extends RSASignCoreSpi {

    public RSASignSHA512NoHashSpi () {
        super("SHA-512", 64);
    }
}
