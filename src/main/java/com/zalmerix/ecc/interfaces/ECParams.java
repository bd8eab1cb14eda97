package com.zalmerix.ecc.interfaces;

/**
 * Elliptic curve domain parameters, common to prime and characteristic-two fields.
 */
public interface ECParams {

    int getSize();

    byte[] getA();

    byte[] getB();

    /**
     * Returns the seed of the curve parameters, or null.
     */
    byte[] getSeed();

    PointParams getPoint();

    byte[] getPointOrder();

    int getPointOrderSize();

    int getCofactor();

    String getOID();
}
