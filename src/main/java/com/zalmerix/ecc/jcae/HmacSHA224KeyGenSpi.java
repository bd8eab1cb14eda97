/*
 * Binds SecretKeyGenSpi to "HmacSHA224" with 512 as the size argument.
 */
package com.zalmerix.ecc.jcae;

public class HmacSHA224KeyGenSpi extends SecretKeyGenSpi
{

    public HmacSHA224KeyGenSpi()
    {
        super(512, "HmacSHA224");
    }
}
