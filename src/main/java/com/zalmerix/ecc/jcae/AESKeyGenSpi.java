/*
 * Generates AES secret keys through SecretKeyGenSpi, with 128 as the default size and only 128,
 * 192 or 256 accepted.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

public class AESKeyGenSpi extends SecretKeyGenSpi {
    public AESKeyGenSpi() {
	super(128, "AES");
    }

    protected void engineInit(int keySize, SecureRandom random) {
	if (keySize != 128 && keySize != 192 && keySize != 256) {
	    throw new InvalidParameterException("Invalid key size for AES: " + keySize);
	}
	super.engineInit(keySize, random);
    }

}
