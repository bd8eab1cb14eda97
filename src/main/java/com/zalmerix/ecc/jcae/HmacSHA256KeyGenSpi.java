/*
 * Binds SecretKeyGenSpi to "HmacSHA256" with 512 as the size argument.
 */
package com.zalmerix.ecc.jcae;

public class HmacSHA256KeyGenSpi extends SecretKeyGenSpi
{

    public HmacSHA256KeyGenSpi()
    {
        super(512, "HmacSHA256");
    }
}
