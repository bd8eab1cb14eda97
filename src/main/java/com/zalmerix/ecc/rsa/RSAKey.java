package com.zalmerix.ecc.rsa;

/**
 * A generic interface for RSA keys.
 */
public interface RSAKey
{
    /**
     * Returns the encoded form of the key.
     *
     * @return encoded key
     */
    abstract public byte[] getEncoded();
}
