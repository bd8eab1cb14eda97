/*
 * Serializable random generator that hands the name SHA1Random to the shared RNGSpi constructor.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class SHA1RNGSpi extends RNGSpi implements Serializable {

    private static final long serialVersionUID = 7712110228231269021L;

    public SHA1RNGSpi() {
        super("SHA1Random");
    }
}
