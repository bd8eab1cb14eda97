/*
 * Binds the MD digest base to the name MD5 and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class MD5Spi extends MD {

    public MD5Spi() {
        super("MD5");
    }
}
