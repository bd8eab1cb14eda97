/*
 * Selects the shared signer's NoHash encoding with MD5, a 16-byte digest.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignMD5NoHashSpi extends RSASignCoreSpi
{
	public RSASignMD5NoHashSpi() {
		super("MD5", 16);
	}
}
