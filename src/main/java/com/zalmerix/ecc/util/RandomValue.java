/*
 * Picks a random value below a bound. It draws the bound's length in random bytes, or twice that
 * with oversize, rounded up to a multiple of 20. It reduces that value modulo the bound and
 * returns it in minimal length.
 */
package com.zalmerix.ecc.util;

import java.math.BigInteger;

public class RandomValue
{
	protected RandomValue()
	{ }

	public static byte[] inRange(java.util.Random random, byte[] max, 
									boolean oversize)
	{
		// A 32-byte max gives 40 random bytes, or 80 with oversize.
		int bl = max.length*(oversize?2:1)+20-1;
		byte[] w = new byte[(bl/20)*20];
		random.nextBytes(w);
		BigInteger MAX = new BigInteger(1,max);
		byte[] r = null;
		try
		{
			BigInteger W = new BigInteger(1,w);
			BigInteger R = W.mod(MAX);
			r = Conversion.I2OSP(R, -1);
		}
		catch(ConversionException e)
		{/*not reached: no length limit is given */}
		return r;
	}

	public static BigInteger inRange(java.util.Random random, 
								BigInteger N, boolean oversize)
	{
		byte[] b = null;
		try{b = Conversion.I2OSP(N, -1);}catch(ConversionException e){/*cant reach */}
		byte[] r = inRange(random, b, oversize);
		return new BigInteger(1,r);
	}
}
