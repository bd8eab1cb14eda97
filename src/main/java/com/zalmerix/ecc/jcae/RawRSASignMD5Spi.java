/*
 * Creates an RSASignCoreSpi with the fixed arguments false, MD5 and 16, and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class RawRSASignMD5Spi extends RSASignCoreSpi {

    public RawRSASignMD5Spi () {
        super(false, "MD5", 16);
    }
}
