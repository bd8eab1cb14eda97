/*
 * Presents an elliptic-curve private exponent and its curve parameters through the
 * javax.security.interfaces.ECPrivateKey interface. The constructors turn exponent bytes into a
 * BigInteger for the spec superclass, and getParams converts the stored parameters through
 * CurveList once and caches them for later calls.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.ECPrivateKeySpec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

public final class ECPrivateKey extends ECPrivateKeySpec implements KeySpec, javax.security.interfaces.ECPrivateKey {

    private static final long serialVersionUID = -1076654166339589529L;
    
    private ECParams params2 = null;

    public ECPrivateKey(int encodingForm, com.zalmerix.ecc.interfaces.ECPrivateKey key) {
        // Signum 1 reads the bytes as an unsigned magnitude, so {0xFF} becomes 255, not -1.
        super(encodingForm, new BigInteger(1, key.getExp()), key.getECParams());
    }

    public ECPrivateKey(int encodingForm, byte[] exp, com.zalmerix.ecc.interfaces.ECParams params) {
        super(encodingForm, new BigInteger(1, exp), params);

    }

    public ECParams getParams() {
        // the converted parameters are computed on first use and cached
        if (params2 == null) {
            params2 = (ECParams) CurveList.convertParams(getECParams(), true);
        }

        return params2;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the cached converted parameters are written, and they are null if getParams was
        // never called; readObject reads that one object back.
        out.writeObject(params2);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        params2 = (ECParams) in.readObject();
    }
}
