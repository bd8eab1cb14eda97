/*
 * Generates RC5 secret keys through SecretKeyGenSpi, with 128 bits as the default size and any
 * size above 128 bits refused.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

public class RC5KeyGenSpi extends SecretKeyGenSpi {
    public RC5KeyGenSpi() {
	super(128, "RC5");
    }

    protected void engineInit(int keySize, SecureRandom random) {
	if (keySize>128) {
	    throw new InvalidParameterException("Invalid key spec RC5");
	}
	super.engineInit(keySize, random);
    }

}
