package com.zalmerix.ecc.rsa;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * This is the base class for all RSA-based primitives as specified in RFC 3447
 * (PKCS#1 version 2.1).
 */
public abstract class RSAPrimitive implements Serializable {

    private static final long serialVersionUID = -3644118562256105747L;

    /**
     * Returns to the state at construction.
     */
    public abstract void reset();

    /**
     * Sets the key depending on the RSAPrivateKey or RSAPublicKey instance.
     */
    public abstract void setKey(RSAKey k);

    /**
     * The primitive RSA computation for depending on the instance of the base
     * class.
     * 
     * @throws RSAException
     *                 if the input is out of range
     */
    public abstract BigInteger calc(BigInteger x) throws RSAException;

    // requires 0 <= x < maxVal
    protected void checkRange(BigInteger x, BigInteger maxVal)
            throws RSAException {
        if (x.signum() != -1 && x.compareTo(maxVal) == -1) {
            return;
        }
        // message representative out of range
        throw new RSAException("msg rep. out of range");
    }
}
