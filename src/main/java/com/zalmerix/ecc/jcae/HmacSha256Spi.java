/*
 * HMAC MacSpi whose hash name passed to HMACSpi is fixed to SHA-256.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSha256Spi extends HMACSpi
{

    public HmacSha256Spi()
    {
        super("SHA-256");
    }
}
