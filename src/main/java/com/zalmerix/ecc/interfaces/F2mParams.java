package com.zalmerix.ecc.interfaces;

/**
 * Elliptic curve domain parameters over a characteristic-two field.
 */
public interface F2mParams extends ECParams {

    /**
     * Returns k1 (trinomial) or k1, k2, k3 (pentanomial), or null if not set.
     */
    int[] getBasis();

    /**
     * Returns 0 if the basis is not set, 1 for trinomial, 2 for pentanomial.
     */
    int basisType();
}
