/*
 * Creates a DSASignatureSpi with the single fixed argument 1, and adds nothing else.
 */
package com.zalmerix.ecc.jcae;

public class RawDSASignatureSpi extends DSASignatureSpi
{
	public RawDSASignatureSpi()
	{
		super(1);
	}
}
