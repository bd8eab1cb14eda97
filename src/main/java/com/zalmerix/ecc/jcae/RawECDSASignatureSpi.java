/*
 * ECDSA signature core created with 1 and a hash name, which defaults to SHA-1 when none is given.
 */
package com.zalmerix.ecc.jcae;

public class RawECDSASignatureSpi extends ECDSASignatureSpi {

    public RawECDSASignatureSpi () {
        this ("SHA-1");
    }

    public RawECDSASignatureSpi(String hashAlgName) {
        super(1, hashAlgName);
    }
}
