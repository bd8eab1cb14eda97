/*
 * Creates an RSASignCoreSpi with the fixed arguments true, MD5 and 16, and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignMD5Spi extends RSASignCoreSpi {

    public RSASignMD5Spi () {
        super(true, "MD5", 16);
    }
}
