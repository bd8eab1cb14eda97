/*
 * Generates RC4 secret keys through SecretKeyGenSpi, with 128 as the default size and any size
 * above 2048 refused.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

public class RC4KeyGenSpi extends SecretKeyGenSpi {
    public RC4KeyGenSpi() {
	super(128, "RC4");
    }
    
    protected void engineInit(int keySize, SecureRandom random) {
	if (keySize>2048) {
	    throw new InvalidParameterException("Invalid key spec RC5");
	}
	super.engineInit(keySize, random);
    }

}
