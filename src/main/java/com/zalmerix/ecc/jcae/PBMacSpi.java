/*
 * Computes a password-based MAC. engineInit derives an HMAC key from the PBEKey's password, salt
 * and iteration count, using an HMAC-SHA function chosen from the digits in the key's algorithm
 * name, and then keys an inner Mac whose algorithm the subclass fixes. Updates and doFinal go to
 * that inner Mac and refuse to run until an init has succeeded. The five nested subclasses select
 * HmacSHA1 through HmacSHA512 as the output MAC.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.PBES2ParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of Password based Mac Spi
 */

public abstract class PBMacSpi extends MacSpi
{

  /**
   * Fetches the output Mac from a fixed provider at construction and turns any lookup failure into
   * the unchecked InvalidParameterException.
   */
  PBMacSpi(String algorithm)
  {
    mac = null;
    initialized = false;
    try
    {
      this.algorithm = algorithm;
      mac = Mac.getInstance(this.algorithm, "Zalmerix");
    }
    catch(Throwable e)
    {
      throw new InvalidParameterException(e.getMessage());
    }
  }

  protected byte[] engineDoFinal()
  {
    checkInitialized();
    return mac.doFinal();
  }

  protected void checkInitialized()
  {
    if(!initialized)
      throw new IllegalStateException("Not initialized");
    else
      return;
  }

  /**
   * Answers from the inner Mac, so it works even before init.
   */
  protected int engineGetMacLength()
  {
    return mac.getMacLength();
  }

  protected void engineInit(Key key, AlgorithmParameterSpec algorithmparameterspec)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // Cleared first, so a failed re-init leaves the object refusing updates instead of going on
    // with the old key.
    initialized = false;
    if(!(key instanceof PBEKey))
      throw new InvalidKeyException("Not a PBEKey");
    PBEKey pbeKey = (PBEKey)key;
    // The derived key length defaults to the output MAC's length; a positive length stored in this
    // package's PBEKeyImpl overrides it.
    int keyLength = mac.getMacLength();
    if(key instanceof PBESecretKeyFactorySpi.PBEKeyImpl)
    {
      int n = ((PBESecretKeyFactorySpi.PBEKeyImpl)key).getKeyLength();
      if(n > 0)
        keyLength = n;
    }
    if(algorithmparameterspec != null && !(algorithmparameterspec instanceof PBEParameterSpec))
      throw new InvalidAlgorithmParameterException("Not a PBEParameterSpec");
    // A null spec is allowed; it then adds nothing, and the key must carry its own salt and count.
    PBEParameterSpec pbep = (PBEParameterSpec)algorithmparameterspec;
    String algorithm = key.getAlgorithm();
    if(algorithm == null || algorithm.length() == 0)
      throw new InvalidKeyException("Key missing algorithm");
    int i = 0;
    algorithm = algorithm.toLowerCase();
    int j = algorithm.indexOf("hmacsha");
    if(j == -1)
      throw new InvalidKeyException((new StringBuffer()).append("Unsupported algorithm: ").append(key.getAlgorithm()).toString());
    // Parse the digest size that follows "hmacsha", skipping dashes
    for(int k = j + "hmacsha".length(), l = algorithm.length(); k < l; k++)
    {
      char ch = algorithm.charAt(k);
      if(ch == '-')
        continue;
      if(ch < '0' || ch > '9')
        break;
      // For "PBEWithHmacSHA256" the lowercased name gives 256 after "hmacsha", so the derivation
      // uses HMacSHA256, and "HmacSHA-384" gives 384. Reading stops at the first other character;
      // with no digits the size stays 0 and the lookup of "HMacSHA0" fails.
      i = i * 10 + (ch - 48);
    }

    char password[] = pbeKey.getPassword();
    if(password == null || password.length == 0)
      throw new InvalidKeyException("Password not set in key");
    // The key's salt and count win; the spec is consulted only when the key lacks one, and init
    // fails if neither supplies it.
    byte salt[] = pbeKey.getSalt();
    if(salt == null || salt.length == 0)
    {
      if(pbep != null)
        salt = pbep.getSalt();
      if(salt == null || salt.length == 0)
        throw new InvalidAlgorithmParameterException("Salt is required");
    }
    int iterationCount = pbeKey.getIterationCount();
    if(iterationCount <= 0)
    {
      if(pbep != null)
        iterationCount = pbep.getIterationCount();
      if(iterationCount <= 0)
        throw new InvalidAlgorithmParameterException("Iteration count is required");
    }
    // The system property gives the default for this flag, a PBES2ParameterSpec overrides it, and
    // the result goes unchanged to deriveKey.
    boolean zeroBasedBugEnabled = Boolean.getBoolean("com.zalmerix.ecc.spec.pbes2.zeroBasedBugEnabled");
    if(pbep instanceof PBES2ParameterSpec)
      zeroBasedBugEnabled = ((PBES2ParameterSpec)pbep).isZeroBasedBugEnabled();
    // Each password char is cut to its low byte, matching PBEKeyImpl.getEncoded.
    byte pwd[] = new byte[password.length];
    for(int i1 = 0; i1 < password.length; i1++)
      pwd[i1] = (byte)password[i1];

    // A second Mac, separate from the output one, serves only as the derivation function.
    Mac mac = null;
    try
    {
      mac = Mac.getInstance((new StringBuffer()).append("HMacSHA").append(i).toString(), "Zalmerix");
    }
    catch(Throwable t)
    {
      throw new InvalidParameterException(t.getMessage());
    }
    byte derivedKey[] = PBES2CipherSpi.deriveKey(pwd, salt, iterationCount, keyLength, mac, zeroBasedBugEnabled);
    SecretKeySpec hmac = new SecretKeySpec(derivedKey, "HMac");
    this.mac.init(hmac);
    initialized = true;
  }

  /**
   * Resets the inner Mac without checking init; the derived key stays in place for the next
   * message.
   */
  protected void engineReset()
  {
    mac.reset();
  }

  protected void engineUpdate(byte byte0)
  {
    checkInitialized();
    mac.update(byte0);
  }

  protected void engineUpdate(byte abyte0[], int i, int j)
  {
    checkInitialized();
    mac.update(abyte0, i, j);
  }

  public static class PBMacWithHmacSHA512 extends PBMacSpi
  {
    public PBMacWithHmacSHA512()
    {
      super("HmacSHA512");
    }
  }

  public static class PBMacWithHmacSHA384 extends PBMacSpi
  {
    public PBMacWithHmacSHA384()
    {
      super("HmacSHA384");
    }
  }

  public static class PBMacWithHmacSHA256 extends PBMacSpi
  {
    public PBMacWithHmacSHA256()
    {
      super("HmacSHA256");
    }
  }

  public static class PBMacWithHmacSHA224 extends PBMacSpi
  {
    public PBMacWithHmacSHA224()
    {
      super("HmacSHA224");
    }
  }

  public static class PBMacWithHmacSHA1 extends PBMacSpi
  {
    public PBMacWithHmacSHA1()
    {
      super("HmacSHA1");
    }
  }

  private String algorithm;
  private Mac mac;
  private boolean initialized;
}
