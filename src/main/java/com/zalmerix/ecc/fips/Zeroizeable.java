package com.zalmerix.ecc.fips;

/**
 * An object holding sensitive values that can be wiped.
 */
public interface Zeroizeable {

    boolean isZeroized();

    boolean testZeroizationState();

    boolean canReuse();

    void zeroize() throws FIPSException;
}
