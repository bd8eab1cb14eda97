/*
 * Serializable random generator that hands the name SHA512Random to the shared RNGSpi constructor.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class SHA512RNGSpi extends RNGSpi implements Serializable {

    private static final long serialVersionUID = -3764880204912801426L;

    public SHA512RNGSpi() {
        super("SHA512Random");
    }
}
