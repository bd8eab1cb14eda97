/*
 * Fixes AESCipherSpi to 192-bit keys, so checkKey rejects 16- and 32-byte AES keys with
 * InvalidKeyException.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

/**
 * AES with 192-bit keys only.
 */
public final class AES192CipherSpi extends AESCipherSpi
{
    public AES192CipherSpi()
    {
        super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "AES"), "AES", 192);
    }
}
