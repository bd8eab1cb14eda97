/*
 * Passes the algorithm name SHA-512 to the MD superclass and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class SHA512Spi extends MD {

    public SHA512Spi() {
        super("SHA-512");
    }
}
