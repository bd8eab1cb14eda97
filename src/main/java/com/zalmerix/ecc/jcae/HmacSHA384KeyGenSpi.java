/*
 * Binds SecretKeyGenSpi to "HmacSHA384" with 1024 as the size argument.
 */
package com.zalmerix.ecc.jcae;

public class HmacSHA384KeyGenSpi extends SecretKeyGenSpi
{

    public HmacSHA384KeyGenSpi()
    {
        super(1024, "HmacSHA384");
    }
}
