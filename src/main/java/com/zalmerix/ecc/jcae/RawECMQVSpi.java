package com.zalmerix.ecc.jcae;

public final class RawECMQVSpi extends ECMQVSpi {

    public RawECMQVSpi () {
        mode = 6;
    }
}
