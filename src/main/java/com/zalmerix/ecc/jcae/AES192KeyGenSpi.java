/*
 * Generates AES keys of exactly 192 bits. The default passed to SecretKeyGenSpi is 192, and
 * engineInit throws InvalidParameterException for any other size before delegating.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

/**
 * Generates 192-bit AES keys only.
 */
public class AES192KeyGenSpi extends SecretKeyGenSpi {
    public AES192KeyGenSpi() {
	super(192, "AES");
    }

    protected void engineInit(int keySize, SecureRandom random) {
	if (keySize != 192) {
	    throw new InvalidParameterException("Invalid key size for AES-192: " + keySize);
	}
	super.engineInit(keySize, random);
    }

}
