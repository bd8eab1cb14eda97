/*
 * Presents an elliptic-curve public point and its curve parameters through the
 * javax.security.interfaces.ECPublicKey interface. It either reuses an existing key's point or
 * builds a PointSpec from raw X and Y bytes, and getParams converts the stored parameters through
 * CurveList on its first call and caches the result.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

public final class ECPublicKey extends ECPublicKeySpec implements KeySpec, javax.security.interfaces.ECPublicKey {

    private static final long serialVersionUID = -1730149877417764626L;

    private ECParams params3 = null;

    public ECPublicKey(int curveModel, int encodingForm, com.zalmerix.ecc.interfaces.ECPublicKey key) {
        super(curveModel, encodingForm, key.getPoint(), key.getECParams());
    }

    public ECPublicKey(int curveModel, int encodingForm, byte[] X, byte[] Y, com.zalmerix.ecc.interfaces.ECParams params) {
        // The same params object describes both the point and the key.
        super(curveModel, encodingForm, new PointSpec(X, Y, params), params);
    }

    public ECParams getParams() {

        // the converted parameters are computed on first use and cached

        if (params3 == null) {
            params3 = (ECParams) CurveList.convertParams(getECParams(), true);
        }

        return params3;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // As with the private key, serialization carries only the cached parameters, which
        // readObject reads back with a single call.
        out.writeObject(params3);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        params3 = (ECParams) in.readObject();
    }
}
