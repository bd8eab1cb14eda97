package com.zalmerix.ecc.jcae;

/**
 * AES key wrap with 192-bit key-encryption keys only.
 */
public final class AESKeyWrap192CipherSpi extends AESKeyWrapCipherSpi
{
    public AESKeyWrap192CipherSpi()
    {
        super(192);
    }
}
