/*
 * HMAC MacSpi whose hash name passed to HMACSpi is fixed to SHA-384.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSha384Spi extends HMACSpi
{

    public HmacSha384Spi()
    {
        super("SHA-384");
    }
}
