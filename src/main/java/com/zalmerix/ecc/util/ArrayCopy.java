/*
 * Makes independent copies of char, byte and BigInteger arrays; a null source yields null, and
 * copyBytes copies the whole array through copyBytesRange.
 */
package com.zalmerix.ecc.util;

import java.math.BigInteger;

public class ArrayCopy
{
	public static char[] copyChars(char[] source)
	{

		if (source == null)
			return null;
		int len=source.length;
		char[] destination = new char[len];
		for(int i=0;i<len; i++)
			destination[i] = source[i];
		return destination;
	}

	public static byte[] copyBytes(byte[] source)
	{
		if (source == null)
			return null;
		return copyBytesRange(source, 0, source.length);
	}

	public static byte[] copyBytesRange(byte[] source, int offset, int length)
	{
		if (source == null)
			return null;
		if (length < 0)
			throw new ArrayIndexOutOfBoundsException("negative length");
		// Offset 2 with length 3 on a 4-byte array fails here, since 5 > 4.
		if (offset+length > source.length)
			throw new ArrayIndexOutOfBoundsException("length+offset > buffer.length");
		
		byte[] destination = new byte[length];
		for(int i=offset;i<offset+length; i++)
			destination[i-offset] = source[i];
		return destination;
	}

	public static BigInteger[] copyBigIntegers(BigInteger[] source)
	{
		if (source == null)
			return null;
		BigInteger[] destination = new BigInteger[source.length];
		for (int i = 0; i < source.length; i++)
			destination[i] = new BigInteger(source[i].toByteArray());
		return destination;
	}

}
