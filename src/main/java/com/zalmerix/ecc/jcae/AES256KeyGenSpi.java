/*
 * Generates AES keys of exactly 256 bits. The default passed to SecretKeyGenSpi is 256, and
 * engineInit throws InvalidParameterException for any other size before delegating.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

/**
 * Generates 256-bit AES keys only.
 */
public class AES256KeyGenSpi extends SecretKeyGenSpi {
    public AES256KeyGenSpi() {
	super(256, "AES");
    }

    protected void engineInit(int keySize, SecureRandom random) {
	if (keySize != 256) {
	    throw new InvalidParameterException("Invalid key size for AES-256: " + keySize);
	}
	super.engineInit(keySize, random);
    }

}
