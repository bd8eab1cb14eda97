/*
 * Fixes AESCipherSpi to 256-bit keys, so checkKey rejects 16- and 24-byte AES keys with
 * InvalidKeyException.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

/**
 * AES with 256-bit keys only.
 */
public final class AES256CipherSpi extends AESCipherSpi
{
    public AES256CipherSpi()
    {
        super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "AES"), "AES", 256);
    }
}
