/*
 * Passes the name "HmacSHA256Random" to RNGSpi for all behaviour.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class HmacSHA256RNGSpi
    extends RNGSpi
    implements Serializable
{

    public HmacSHA256RNGSpi()
    {
        super("HmacSHA256Random");
    }
}
