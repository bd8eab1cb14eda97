/*
 * HMAC MacSpi whose hash name passed to HMACSpi is fixed to SHA-224.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSha224Spi extends HMACSpi
{

    public HmacSha224Spi()
    {
        super("SHA-224");
    }
}
