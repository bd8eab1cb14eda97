/*
 * Converts between DESX secret keys and key specs. Keys made here are SecretKeyZeroizeable objects
 * labelled DESX that hold the encoded bytes of a SecretKeySpec, a DESXKeySpec or another raw DESX
 * key. engineGetKeySpec goes the other way. The spec classes are loaded by name on first use and
 * cached in the static fields.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.DESXKeySpec;

public class DESXSecretKeyFactorySpi
  extends SecretKeyFactorySpi
{
  static Class keySpecClass;
  static Class secretKeySpecClass;
  static Class desxKeySpecClass;
  
  /**
   * Only these two spec types are accepted, and their bytes are passed on as given.
   */
  public SecretKey engineGenerateSecret(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if ((keySpec instanceof SecretKeySpec)) {
      SecretKeySpec sks = (SecretKeySpec)keySpec;
      return new SecretKeyZeroizeable(sks.getEncoded(), "DESX");
    }
    if ((keySpec instanceof DESXKeySpec)) {
      DESXKeySpec dks = (DESXKeySpec)keySpec;
      return new SecretKeyZeroizeable(dks.getKey(), "DESX");
    }
    throw new InvalidKeySpecException("Invalid key spec");
  }
  
  /**
   * Checks run in order. The requested class must be a KeySpec type, and a key that is already an
   * instance of it is returned itself. Otherwise the key must be RAW and named DESX, ignoring
   * case. Asking for KeySpec.class with a key that is not a KeySpec therefore yields a
   * SecretKeySpec, because SecretKeySpec is tested before DESXKeySpec.
   */
  public KeySpec engineGetKeySpec(SecretKey secretKey, Class keySpec)
    throws InvalidKeySpecException
  {
    if (!(keySpecClass == null ? (keySpecClass = classForName("java.security.spec.KeySpec")) : keySpecClass).isAssignableFrom(keySpec)) {
      throw new InvalidKeySpecException("Invalid key spec");
    }
    if (keySpec.isAssignableFrom(secretKey.getClass())) {
      return (KeySpec)secretKey;
    }
    if ((!secretKey.getFormat().equalsIgnoreCase("RAW")) || (!secretKey.getAlgorithm().equalsIgnoreCase("DESX")))
    {
      throw new InvalidKeySpecException("Invalid key");
    }
    if (keySpec.isAssignableFrom(secretKeySpecClass == null ? (secretKeySpecClass = classForName("javax.crypto.spec.SecretKeySpec")) : secretKeySpecClass))
    {
      return new SecretKeySpec(secretKey.getEncoded(), "DESX");
    }
    if (keySpec.isAssignableFrom(desxKeySpecClass == null ? (desxKeySpecClass = classForName("javax.security.spec.DESXKeySpec")) : desxKeySpecClass))
    {
      try
      {
        // DESXKeySpec may reject the bytes; its message is carried into an
        // InvalidKeySpecException.
        return new DESXKeySpec(secretKey.getEncoded());
      }
      catch (InvalidKeyException e)
      {
        throw new InvalidKeySpecException(e.getMessage());
      }
    }
    throw new InvalidKeySpecException("Invalid key spec");
  }
  
  /**
   * Rebuilds any RAW key named DESX, ignoring case, as a SecretKeyZeroizeable; other formats or
   * names fail.
   */
  public SecretKey engineTranslateKey(SecretKey secretKey)
    throws InvalidKeyException
  {
    if ((!secretKey.getFormat().equalsIgnoreCase("RAW")) || (!secretKey.getAlgorithm().equalsIgnoreCase("DESX")))
    {
      throw new InvalidKeyException("Invalid key");
    }
    return new SecretKeyZeroizeable(secretKey.getEncoded(), "DESX");
  }
  
  /**
   * Turns a missing class into an unchecked error, so the lazy lookups above need no checked
   * handling.
   */
  static Class classForName(String nm)
  {
    try
    {
      return Class.forName(nm);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
