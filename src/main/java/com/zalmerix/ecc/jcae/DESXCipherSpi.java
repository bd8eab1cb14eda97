/*
 * Binds DESSpi to the name DESX; this class adds only that constructor.
 */
package com.zalmerix.ecc.jcae;

public final class DESXCipherSpi extends DESSpi {

    public DESXCipherSpi () {
        super("DESX");
    }
}
