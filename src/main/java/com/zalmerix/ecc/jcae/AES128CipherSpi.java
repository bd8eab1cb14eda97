/*
 * Fixes AESCipherSpi to 128-bit keys, so checkKey rejects 24- and 32-byte AES keys with
 * InvalidKeyException.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

/**
 * AES with 128-bit keys only.
 */
public final class AES128CipherSpi extends AESCipherSpi
{
    public AES128CipherSpi()
    {
        super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "AES"), "AES", 128);
    }
}
