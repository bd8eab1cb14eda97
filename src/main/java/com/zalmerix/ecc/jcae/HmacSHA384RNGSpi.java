/*
 * Passes the name "HmacSHA384Random" to RNGSpi, which supplies all random generation behaviour.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class HmacSHA384RNGSpi extends RNGSpi
    implements Serializable
{

    public HmacSHA384RNGSpi()
    {
        super("HmacSHA384Random");
    }

    private static final long serialVersionUID = 3045138506427974081L;
}
