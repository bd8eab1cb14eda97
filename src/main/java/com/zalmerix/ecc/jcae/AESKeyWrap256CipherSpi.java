package com.zalmerix.ecc.jcae;

/**
 * AES key wrap with 256-bit key-encryption keys only.
 */
public final class AESKeyWrap256CipherSpi extends AESKeyWrapCipherSpi
{
    public AESKeyWrap256CipherSpi()
    {
        super(256);
    }
}
