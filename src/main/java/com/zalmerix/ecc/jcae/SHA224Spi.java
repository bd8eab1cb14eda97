/*
 * Message digest that hands the name SHA-224 to the shared MD constructor.
 */
package com.zalmerix.ecc.jcae;

public final class SHA224Spi extends MD {

    public SHA224Spi() {
        super("SHA-224");
    }
}
