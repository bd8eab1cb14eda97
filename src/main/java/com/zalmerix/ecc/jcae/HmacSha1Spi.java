/*
 * HMAC MacSpi whose hash name passed to HMACSpi is fixed to SHA-1.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSha1Spi extends HMACSpi
{

    public HmacSha1Spi()
    {
        super("SHA-1");
    }
}
