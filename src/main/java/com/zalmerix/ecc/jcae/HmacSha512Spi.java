/*
 * HMAC MacSpi whose hash name passed to HMACSpi is fixed to SHA-512.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSha512Spi extends HMACSpi
{

    public HmacSha512Spi()
    {
        super("SHA-512");
    }
}
