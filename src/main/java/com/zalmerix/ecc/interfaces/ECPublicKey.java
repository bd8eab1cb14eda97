package com.zalmerix.ecc.interfaces;

import java.security.PublicKey;

/**
 * An elliptic curve public key.
 */
public interface ECPublicKey extends ECKey, PublicKey {

    PointParams getPoint();

    byte[] getX();

    byte[] getY();
}
