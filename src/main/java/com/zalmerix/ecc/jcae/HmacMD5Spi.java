/*
 * HMAC MacSpi whose hash name passed to HMACSpi is fixed to MD5.
 */
package com.zalmerix.ecc.jcae;

public final class HmacMD5Spi extends HMACSpi
{

    public HmacMD5Spi()
    {
        super("MD5");
    }
}
