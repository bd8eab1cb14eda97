package com.zalmerix.ecc.fips;

/**
 * Thrown by the FIPS module and by the zeroization of sensitive objects.
 */
public class FIPSException extends Exception {

    private static final long serialVersionUID = 1L;

    public FIPSException(String message) {
        super(message);
    }
}
