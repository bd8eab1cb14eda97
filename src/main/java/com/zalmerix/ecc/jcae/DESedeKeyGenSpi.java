/*
 * Generates DESede keys as 24 raw bytes. Each engineGenerateKey call re-initialises a DES
 * key-generation transform in GENKEY mode with the TDES parameters set in the constructor and the
 * current random source. The three 8-byte parts it returns are joined into one key labelled
 * DESede. The init methods only choose the random source and require a strength of 168.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class DESedeKeyGenSpi
  extends KeyGeneratorSpi
{
  private CryptoTransform transform;
  private Object[] params = new Object[2];
  private SecureRandom random;
  
  /**
   * Falls back to the default generator once and keeps it until an init replaces it.
   */
  private SecureRandom getRandom()
  {
    if (random == null) {
      random = RNGSpi.getDefaultRandom();
    }
    return random;
  }
  
  public DESedeKeyGenSpi()
  {
    transform = ((CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "DESKEYGEN"));
    params[0] = "TDES";
    params[1] = new boolean[] { true, true };
  }
  
  protected SecretKey engineGenerateKey()
  {
    transform.init(CryptoTransform.GENKEY, params, getRandom());
    
    // The result is expected to be three 8-byte arrays, which are copied in order to offsets 0, 8
    // and 16.
    byte[][] key = (byte[][])transform.transformToObject(null, 0, 0, true);
    
    byte[] result = new byte[24];
    
    System.arraycopy(key[0], 0, result, 0, 8);
    System.arraycopy(key[1], 0, result, 8, 8);
    System.arraycopy(key[2], 0, result, 16, 8);
    

    return new SecretKeyZeroizeable(result, "DESede");
  }
  
  /**
   * random is stored before the check, so even a rejected strength replaces the source.
   */
  protected void engineInit(int strength, SecureRandom rand)
  {
    random = rand;
    if (strength != 168) {
      throw new IllegalArgumentException("Key length must be 168 for DESede.");
    }
  }
  
  protected void engineInit(SecureRandom random)
  {
    engineInit(168, random);
  }
  
  /**
   * genSpec is ignored; the call only records the random source with the fixed strength.
   */
  protected void engineInit(AlgorithmParameterSpec genSpec, SecureRandom random)
    throws InvalidAlgorithmParameterException
  {
    engineInit(168, random);
  }
}
