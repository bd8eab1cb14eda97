/*
 * Binds SecretKeyGenSpi to "HmacSHA512" with 1024 as the size argument.
 */
package com.zalmerix.ecc.jcae;

public class HmacSHA512KeyGenSpi extends SecretKeyGenSpi
{

    public HmacSHA512KeyGenSpi()
    {
        super(1024, "HmacSHA512");
    }
}
