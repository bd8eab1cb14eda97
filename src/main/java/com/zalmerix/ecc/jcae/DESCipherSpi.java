/*
 * Binds DESSpi to the name DES; this class adds only that constructor.
 */
package com.zalmerix.ecc.jcae;

public final class DESCipherSpi extends DESSpi {

    public DESCipherSpi () {
        super("DES");
    }
}
