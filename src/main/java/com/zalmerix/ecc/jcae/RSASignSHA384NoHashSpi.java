/*
 * Binds the RSA signing core to SHA-384 and its 48-byte digest size through the two-argument
 * constructor.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA384NoHashSpi extends RSASignCoreSpi {

    public RSASignSHA384NoHashSpi () {
        super("SHA-384", 48);
    }
}
