/*
 * Triple-DES cipher on the DES core that validates keys when asked for their size: only SecretKey
 * instances named DESede, TripleDES or TDES, matched case-sensitively, with exactly 24 encoded
 * bytes pass.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKey;

public final class TDESCipherSpi extends DESSpi {

    public TDESCipherSpi () {
        super("TDES");
    }

    protected final int engineGetKeySize(Key key) throws InvalidKeyException {
        if (   !(key instanceof SecretKey)
            || !(   key.getAlgorithm().equals("DESede")
                 || key.getAlgorithm().equals("TripleDES")
                 || key.getAlgorithm().equals("TDES")))  {
            throw new InvalidKeyException("Invalid DESede key.");
        }

        if (key.getEncoded().length != 24) {
            throw new InvalidKeyException("Invalid DESede key length.");
        }

        // Every accepted key reports 112 bits, not 192.
        return 112;
    }
}
