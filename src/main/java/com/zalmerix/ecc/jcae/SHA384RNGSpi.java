/*
 * Serializable random generator that hands the name SHA384Random to the shared RNGSpi constructor.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class SHA384RNGSpi extends RNGSpi implements Serializable {

    private static final long serialVersionUID = -8127638783978519588L;

    public SHA384RNGSpi() {
        super("SHA384Random");
    }
}
