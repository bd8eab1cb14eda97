/*
 * Passes the algorithm name SHA-256 to the MD superclass and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class SHA256Spi extends MD {

    public SHA256Spi() {
        super("SHA-256");
    }
}
