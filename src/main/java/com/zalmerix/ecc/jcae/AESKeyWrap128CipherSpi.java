package com.zalmerix.ecc.jcae;

/**
 * AES key wrap with 128-bit key-encryption keys only.
 */
public final class AESKeyWrap128CipherSpi extends AESKeyWrapCipherSpi
{
    public AESKeyWrap128CipherSpi()
    {
        super(128);
    }
}
