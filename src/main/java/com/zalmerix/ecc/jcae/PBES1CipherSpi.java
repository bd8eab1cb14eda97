/*
 * PKCS#5 v1 password-based encryption (PBES1, RFC 8018 section 6.1). PBKDF1 hashes the password
 * and the 8-byte salt iterationCount times; the first 8 bytes of the result key the inner DES or
 * RC2 cipher (RC2 with 64 effective key bits) and the next 8 bytes are its IV.
 */
package com.zalmerix.ecc.jcae;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Subclasses choose the inner cipher, the digest and the provider; the derived key and IV are
 * rebuilt on every init from the inherited salt and iterationCount fields, which this class sets.
 */
public abstract class PBES1CipherSpi extends PBECipherSpi
{
  /**
   * Every init reuses this one digest object, and it is reset before each derivation.
   */
  private MessageDigest digest;

  protected PBES1CipherSpi(String cipherName, String mode, String padding, String digestName, String providerName)
    throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
  {
    this.cipherName = cipherName;
    this.providerName = providerName;
    // Builds a name such as DES/CBC/PKCS5Padding for the given provider; a missing algorithm makes
    // construction fail, not init.
    cipher = Cipher.getInstance(cipherName + "/" + mode + "/" + padding, providerName);
    digest = MessageDigest.getInstance(digestName, providerName);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    try
    {
      // Only a PBEParameterSpec is requested; a spec conversion failure keeps its message but is
      // rethrown as InvalidAlgorithmParameterException.
      engineInit(opmode, key, params == null ? null : params.getParameterSpec(PBEParameterSpec.class), random);
    }
    catch(InvalidParameterSpecException ex)
    {
      throw new InvalidAlgorithmParameterException(ex.getMessage());
    }
  }

  /**
   * Salt and count come from a PBEKey first, then from a PBEParameterSpec; when encrypting
   * without either, a random salt and a count of 1000 are used.
   */
  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if(!(key instanceof SecretKey))
      throw new InvalidKeyException("SecretKey required, PBEKey preferred");
    if(params != null && !(params instanceof PBEParameterSpec))
      throw new InvalidAlgorithmParameterException("Params not PBEParameterSpec: " + params.getClass());
    PBEParameterSpec pbeParams = (PBEParameterSpec)params;
    PBEKey pbeKey = key instanceof PBEKey ? (PBEKey)key : null;

    // A PBEKey's values come first: when the key has a salt, the spec's salt is ignored.
    salt = pbeKey != null ? pbeKey.getSalt() : null;
    if(salt == null && pbeParams != null)
      salt = pbeParams.getSalt();
    // A key count of 0 or less falls back to the count in the spec.
    iterationCount = pbeKey != null ? pbeKey.getIterationCount() : 0;
    if(iterationCount <= 0 && pbeParams != null)
      iterationCount = pbeParams.getIterationCount();

    if(salt == null || iterationCount <= 0)
    {
      // Decryption has to use the same salt and count as encryption, so they cannot be made up
      // here.
      if(opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE)
        throw new InvalidAlgorithmParameterException("Missing salt or count");
      if(salt == null)
      {
        // A generated salt can be read back only through engineGetParameters.
        salt = new byte[8];
        (random != null ? random : RNGSpi.createRandom()).nextBytes(salt);
      }
      if(iterationCount <= 0)
        iterationCount = 1000;
    }
    // The length is checked after every fallback, so a supplied salt of any other length is
    // rejected as well.
    if(salt.length != 8)
      throw new InvalidAlgorithmParameterException("Salt must be 8 bytes");

    // PBKDF1: T_1 = Hash(P || S), T_i = Hash(T_{i-1}); DK = T_c
    digest.reset();
    digest.update(key.getEncoded());
    byte[] dk = digest.digest(salt);
    // One digest over password and salt, then count minus 1 more: a count of 1000 hashes 1000
    // times in all.
    for(int i = 1; i < iterationCount; i++)
      dk = digest.digest(dk);

    byte[] k = new byte[8];
    byte[] iv = new byte[8];
    // Needs at least 16 bytes of digest output; with MD2's 16 bytes, bytes 0 to 7 are the key and
    // bytes 8 to 15 the IV.
    System.arraycopy(dk, 0, k, 0, 8);
    System.arraycopy(dk, 8, iv, 0, 8);
    // The name must be exactly RC2 to get an RC2 spec; any other name gets a plain IV spec.
    AlgorithmParameterSpec ivSpec = cipherName.equals("RC2") ? new RC2ParameterSpec(64, iv) : new IvParameterSpec(iv);
    cipher.init(opmode, new SecretKeySpec(k, cipherName), ivSpec, random);
  }

  protected AlgorithmParameters engineGetParameters()
  {
    // Stays null until init has set a salt.
    if(salt == null)
      return null;
    try
    {
      AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE", providerName);
      ap.init(new PBEParameterSpec(salt, iterationCount));
      return ap;
    }
    catch(Exception ex)
    {
      // Any failure to build the parameters is rethrown unchecked, keeping only its message.
      throw new IllegalArgumentException(ex.getMessage());
    }
  }
}
