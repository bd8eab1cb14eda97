/*
 * Same as RawECDHSpi except that the ECDH parent constructor receives true instead of false.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;

public final class RawECDHwithCFSpi extends ECDHSpi {
    public RawECDHwithCFSpi() {
        super(true);
        mode = CryptoTransform.RAW;
    }
}
