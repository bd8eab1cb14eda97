package com.zalmerix.ecc.jcae;

public final class RawECDHSpi extends ECDHSpi {
    public RawECDHSpi() {
        super(false);
        mode = 6;
    }
}
