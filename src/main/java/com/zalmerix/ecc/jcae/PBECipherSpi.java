/*
 * Common base of the password-based ciphers. A subclass derives a key from the password, salt and
 * iteration count and initialises the inner cipher with it; the data calls then go to that inner
 * cipher, which always runs in CBC mode with PKCS5Padding.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class PBECipherSpi extends CipherSpi
{
  /**
   * The cipher that receives every data, size, IV and wrap call. A subclass must set it in its
   * init before any of those methods are used.
   */
  protected Cipher cipher;
  protected String cipherName;
  protected String providerName;
  protected byte[] salt;
  protected int iterationCount;

  /**
   * Only checks the request and stores nothing, since the inner cipher's mode is fixed to CBC.
   */
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException
  {
    if(!mode.equalsIgnoreCase("CBC"))
      throw new NoSuchAlgorithmException("Only CBC mode is supported: " + mode);
  }

  /**
   * Only checks the request; the inner cipher's padding is fixed to PKCS5Padding.
   */
  protected void engineSetPadding(String padding) throws NoSuchPaddingException
  {
    if(!padding.equalsIgnoreCase("PKCS5Padding"))
      throw new NoSuchPaddingException("Only PKCS5Padding is supported: " + padding);
  }

  protected int engineGetBlockSize()
  {
    return cipher.getBlockSize();
  }

  protected int engineGetOutputSize(int inputLen)
  {
    return cipher.getOutputSize(inputLen);
  }

  protected byte[] engineGetIV()
  {
    return cipher.getIV();
  }

  /**
   * This overload may only throw InvalidKeyException, so a parameter failure from the full init is
   * rethrown as one with the same message.
   */
  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
  {
    try
    {
      engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
    }
    catch(InvalidAlgorithmParameterException ex)
    {
      throw new InvalidKeyException(ex.getMessage());
    }
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    return cipher.update(input, inputOffset, inputLen);
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException
  {
    return cipher.update(input, inputOffset, inputLen, output, outputOffset);
  }

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
    throws IllegalBlockSizeException, BadPaddingException
  {
    // A null input means there is nothing more to add, so the no-argument doFinal finishes
    // whatever the earlier updates buffered.
    return input == null ? cipher.doFinal() : cipher.doFinal(input, inputOffset, inputLen);
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
  {
    // As above, a null input flushes the buffered data straight into output at outputOffset.
    return input == null ? cipher.doFinal(output, outputOffset) : cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
  }

  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException
  {
    // Wrapping goes through the inner cipher as it was initialised, so that cipher must have been
    // set up in wrap or unwrap mode for these calls to succeed.
    return cipher.wrap(key);
  }

  protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    return cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
  }
}
