/*
 * Converts between DESede secret keys and key specs. Keys made here are SecretKeyZeroizeable
 * objects labelled DESede that hold the encoded bytes of a SecretKeySpec, a DESedeKeySpec or
 * another raw DESede key. engineGetKeySpec goes the other way. The spec classes are looked up by
 * name on first use and cached in the static fields.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DESedeSecretKeyFactorySpi
  extends SecretKeyFactorySpi
{
  static Class keySpecClass;
  static Class secretKeySpecClass;
  static Class desedeKeySpecClass;
  
  /**
   * Only the two spec types are accepted, and their bytes are passed on as given.
   */
  public SecretKey engineGenerateSecret(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if ((keySpec instanceof SecretKeySpec)) {
      SecretKeySpec sks = (SecretKeySpec)keySpec;
      return new SecretKeyZeroizeable(sks.getEncoded(), "DESede");
    }
    if ((keySpec instanceof DESedeKeySpec)) {
      DESedeKeySpec dks = (DESedeKeySpec)keySpec;
      return new SecretKeyZeroizeable(dks.getKey(), "DESede");
    }
    throw new InvalidKeySpecException("Invalid key spec");
  }
  
  /**
   * Checks run in order. The requested class must be a KeySpec type, and a key that is already an
   * instance of it is returned itself. Otherwise the key must be RAW and named DESede, ignoring
   * case. A request for KeySpec.class with a key that is not a KeySpec yields a SecretKeySpec,
   * because that type is tried before DESedeKeySpec.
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
    if ((!secretKey.getFormat().equalsIgnoreCase("RAW")) || (!secretKey.getAlgorithm().equalsIgnoreCase("DESede")))
    {
      throw new InvalidKeySpecException("Invalid key");
    }
    if (keySpec.isAssignableFrom(secretKeySpecClass == null ? (secretKeySpecClass = classForName("javax.crypto.spec.SecretKeySpec")) : secretKeySpecClass))
    {
      return new SecretKeySpec(secretKey.getEncoded(), "DESede");
    }
    if (keySpec.isAssignableFrom(desedeKeySpecClass == null ? (desedeKeySpecClass = classForName("javax.crypto.spec.DESedeKeySpec")) : desedeKeySpecClass))
    {
      try
      {
        // DESedeKeySpec may reject the bytes; its message is carried into an
        // InvalidKeySpecException.
        return new DESedeKeySpec(secretKey.getEncoded());
      }
      catch (InvalidKeyException e)
      {
        throw new InvalidKeySpecException(e.getMessage());
      }
    }
    throw new InvalidKeySpecException("Invalid key spec");
  }
  
  /**
   * Rebuilds any RAW key named DESede, ignoring case, as a SecretKeyZeroizeable; other formats or
   * names fail.
   */
  public SecretKey engineTranslateKey(SecretKey secretKey)
    throws InvalidKeyException
  {
    if ((!secretKey.getFormat().equalsIgnoreCase("RAW")) || (!secretKey.getAlgorithm().equalsIgnoreCase("DESede")))
    {
      throw new InvalidKeyException("Invalid key");
    }
    return new SecretKeyZeroizeable(secretKey.getEncoded(), "DESede");
  }
  
  /**
   * Turns a missing class into an unchecked error, so the lazy lookups need no checked handling.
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
