/*
 * Binds the RSA signing core to SHA-224 and its 28-byte digest size through the two-argument
 * constructor.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA224NoHashSpi extends RSASignCoreSpi {

    public RSASignSHA224NoHashSpi () {
        super("SHA-224", 28);
    }
}
