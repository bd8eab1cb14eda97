/*
 * Generates RC2 secret keys through SecretKeyGenSpi and adds RC2's limits on the requested size.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * Implementation of Secret key generator spi for RC2
 */

public class RC2KeyGenSpi extends SecretKeyGenSpi
{
  public RC2KeyGenSpi()
  {
    // The default size is 128 bits, a 16-byte key, named "RC2".
    super(128, "RC2");
  }

  protected void engineInit(int keysize, SecureRandom securerandom)
  {
    // Sizes outside 1..1024 fail with an unchecked exception before the superclass sees them.
    if(keysize < 1 || keysize > 1024)
    {
      throw new InvalidParameterException("Invalid key spec RC2");
    } else
    {
      super.engineInit(keysize, securerandom);
      return;
    }
  }

  protected void engineInit(AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom)
    throws InvalidAlgorithmParameterException
  {
    if(!(algorithmparameterspec instanceof RC2ParameterSpec))
    {
      throw new InvalidAlgorithmParameterException("Invalid Algorithm parameter for RC2");
    } else
    {
      // Only an RC2ParameterSpec is accepted, and only its effective key bits are used, as the
      // size; its IV is not read here.
      super.engineInit(((RC2ParameterSpec)algorithmparameterspec).getEffectiveKeyBits(), securerandom);
      return;
    }
  }

}
