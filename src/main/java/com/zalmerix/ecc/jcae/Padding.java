/*
 * Base for block padding schemes: subclasses pad and unpad in place within a buffer, and
 * pad(byte[]) sizes a larger buffer and has the subclass fill it.
 */
package com.zalmerix.ecc.jcae;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

abstract public class Padding
{
  protected int blockSize;
  private String schemeName;

  protected Padding(String schemeName, int blockSize)
  {
    this.schemeName = schemeName;
    this.blockSize = blockSize;
  }

  public byte[] pad(byte[] input)
    throws IllegalBlockSizeException
  {
    byte[] output = expand(input, input.length + padLength(input.length));
    try
    {
      pad(output, 0, input.length);
    }
    catch(ShortBufferException e)
    {
      // The output was sized from padLength, so a short buffer here counts as impossible and is
      // raised as an Error.
      throw new Error(e.toString());
    }
    return output;
  }

  public int padLength(int len)
  {
    // The result is always in 1..blockSize: with 8-byte blocks, 13 bytes need 3 and 16 bytes need
    // a full 8.
    return blockSize - len % blockSize;
  }

  public String paddingScheme()
  {
    return schemeName;
  }

  public abstract int pad(byte abyte0[], int i, int j)
    throws ShortBufferException, IllegalBlockSizeException;

  public abstract int unpad(byte abyte0[], int i, int j)
    throws BadPaddingException, ShortBufferException;

  /**
   * Returns the same array when it is already large enough; otherwise returns a zero-filled array
   * of the requested size with the input copied to its front, and null input gives an all-zero
   * array.
   */
  public static byte[] expand(byte[] in, int requiredSize)
  {
    if(in != null && in.length >= requiredSize)
      return in;
    byte[] out = new byte[requiredSize];
    if(in != null)
      System.arraycopy(in, 0, out, 0, in.length);
    return out;
  }
}
