/*
 * Generates AES keys of exactly 128 bits. The default passed to SecretKeyGenSpi is 128, and
 * engineInit throws InvalidParameterException for any other size before delegating.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

/**
 * Generates 128-bit AES keys only.
 */
public class AES128KeyGenSpi extends SecretKeyGenSpi {
    public AES128KeyGenSpi() {
	super(128, "AES");
    }

    protected void engineInit(int keySize, SecureRandom random) {
	if (keySize != 128) {
	    throw new InvalidParameterException("Invalid key size for AES-128: " + keySize);
	}
	super.engineInit(keySize, random);
    }

}
