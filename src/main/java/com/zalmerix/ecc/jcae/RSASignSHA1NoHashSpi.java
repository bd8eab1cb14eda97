/*
 * Selects the shared signer's NoHash encoding with SHA-1, a 20-byte digest.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignSHA1NoHashSpi extends RSASignCoreSpi
{
	public RSASignSHA1NoHashSpi() {
		super("SHA-1", 20);
	}
}
