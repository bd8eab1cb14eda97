package com.zalmerix.ecc.jcae;

public final class RawECDHwithCFSpi extends ECDHSpi {
    public RawECDHwithCFSpi() {
        super(true);
        mode = 6;
    }
}
