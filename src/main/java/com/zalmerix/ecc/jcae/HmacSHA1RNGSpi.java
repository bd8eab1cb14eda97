/*
 * Passes the name "HmacSHA1Random" to RNGSpi, which supplies all generation behaviour.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class HmacSHA1RNGSpi
    extends RNGSpi
    implements Serializable
{

    public HmacSHA1RNGSpi()
    {
        super("HmacSHA1Random");
    }

    private static final long serialVersionUID = -7307512379651415559L;
}
