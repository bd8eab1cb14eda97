/*
 * Creates an RSASignCoreSpi with the fixed arguments MD2 and 16, and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public final class RSASignMD2NoHashSpi extends RSASignCoreSpi
{
	public RSASignMD2NoHashSpi() {
		super("MD2", 16);
	}
}
