package com.zalmerix.ecc.interfaces;

/**
 * Elliptic curve domain parameters over a prime field.
 */
public interface FpParams extends ECParams {

    byte[] getPrime();
}
