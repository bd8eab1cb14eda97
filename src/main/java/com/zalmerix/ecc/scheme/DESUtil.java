package com.zalmerix.ecc.scheme;

import java.security.InvalidKeyException;

import javax.crypto.spec.DESKeySpec;

/**
 * Static helpers on 8-byte DES keys for DESKeyGen and DES.
 */
final class DESUtil {

	private DESUtil() {
	}

	/**
	 * Tells whether the key is one of the 4 weak or 12 semi-weak DES keys, whatever its parity
	 * bits are.
	 */
	static boolean isWeakKey(byte[] key) {
		byte[] k = (byte[]) key.clone();
		setOddParity(k);
		try {
			return DESKeySpec.isWeak(k, 0);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Sets the low bit of each byte so that every byte has an odd number of one bits.
	 */
	static void setOddParity(byte[] key) {
		for (int i = 0; i < key.length; i++) {
			int b = key[i] & 0xfe;
			key[i] = (byte) (b | (~Integer.bitCount(b) & 1));
		}
	}
}
