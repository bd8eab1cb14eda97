/*
 * ECDH core built with false, whose mode is then set to RAW, replacing any mode the parent
 * constructor chose.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;

public final class RawECDHSpi extends ECDHSpi {
    public RawECDHSpi() {
        super(false);
        mode = CryptoTransform.RAW;
    }
}
