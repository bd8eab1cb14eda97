/*
 * Serializable random generator that hands the name SHA256Random to the shared RNGSpi constructor.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class SHA256RNGSpi extends RNGSpi implements Serializable {

    private static final long serialVersionUID = 308156194437299970L;

    public SHA256RNGSpi() {
        super("SHA256Random");
    }
}
