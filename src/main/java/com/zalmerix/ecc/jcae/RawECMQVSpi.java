/*
 * ECMQV core whose mode is set to RAW after the parent's no-argument constructor has already run.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;

public final class RawECMQVSpi extends ECMQVSpi {

    public RawECMQVSpi () {
        mode = CryptoTransform.RAW;
    }
}
