/*
 * Serializable random generator that hands the name SHA224Random to the shared RNGSpi constructor.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class SHA224RNGSpi extends RNGSpi implements Serializable {

    private static final long serialVersionUID = -1477213090868825201L;

    public SHA224RNGSpi() {
        super("SHA224Random");
    }
}
