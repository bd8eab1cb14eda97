/*
 * Passes the name "HmacSHA512Random" to RNGSpi, which supplies all random generation behaviour.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class HmacSHA512RNGSpi
    extends RNGSpi
    implements Serializable
{

    public HmacSHA512RNGSpi()
    {
        super("HmacSHA512Random");
    }

    private static final long serialVersionUID = -22396284737788708L;
}
