/*
 * Passes the name "HmacSHA224Random" to RNGSpi, which supplies all random generation behaviour.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class HmacSHA224RNGSpi extends RNGSpi
    implements Serializable
{

    public HmacSHA224RNGSpi()
    {
        super("HmacSHA224Random");
    }

    private static final long serialVersionUID = 8824324901433420855L;
}
