/*
 * Binds the MD digest base to the name MD2 and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class MD2Spi extends MD {

    public MD2Spi() {
        super("MD2");
    }
}
