package com.zalmerix.ecc.interfaces;

/**
 * A point on an elliptic curve.
 */
public interface PointParams {

    byte[] getX();

    byte[] getY();

    byte[] getEncoded(int format);

    PointParams getDecoded(byte[] encoded, int offset, int length);
}
