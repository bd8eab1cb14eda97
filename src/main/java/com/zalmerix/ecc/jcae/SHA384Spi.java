/*
 * Passes the algorithm name SHA-384 to the MD superclass and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class SHA384Spi extends MD {

    public SHA384Spi() {
        super("SHA-384");
    }
}
