/*
 * Generates DESX keys as 24 raw bytes. Each engineGenerateKey call re-initialises a DES
 * key-generation transform in GENKEY mode, using the fixed parameters set in the constructor and
 * the current random source. It then joins the three 8-byte parts the transform returns. The init
 * methods only choose the random source and require a strength of 184.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class DESXKeyGenSpi
  extends KeyGeneratorSpi
{
  private CryptoTransform transform;
  private Object[] params = new Object[2];
  private SecureRandom random;
  
  /**
   * Falls back to the default generator once and keeps it, so later calls reuse it until an init
   * replaces it.
   */
  private SecureRandom getRandom()
  {
    if (random == null) {
      random = RNGSpi.getDefaultRandom();
    }
    return random;
  }
  
  public DESXKeyGenSpi()
  {
    transform = ((CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "DESKEYGEN"));
    params[0] = "DESX";
    params[1] = new boolean[] { true, true };
  }
  
  protected SecretKey engineGenerateKey()
  {
    transform.init(CryptoTransform.GENKEY, params, getRandom());
    
    // The result is expected to be three 8-byte arrays, which are copied in order to offsets 0, 8
    // and 16 of the key.
    byte[][] key = (byte[][])transform.transformToObject(null, 0, 0, true);
    
    byte[] result = new byte[24];
    
    System.arraycopy(key[0], 0, result, 0, 8);
    System.arraycopy(key[1], 0, result, 8, 8);
    System.arraycopy(key[2], 0, result, 16, 8);
    

    return new SecretKeyZeroizeable(result, "DESX");
  }
  
  /**
   * random is stored before the strength check, so a rejected call still replaces the source.
   */
  protected void engineInit(int strength, SecureRandom rand)
  {
    random = rand;
    if (strength != 184) {
      throw new IllegalArgumentException("Key length must be 184 for DESX.");
    }
  }
  
  protected void engineInit(SecureRandom random)
  {
    engineInit(184, random);
  }
  
  /**
   * genSpec is ignored; only the random source is taken, with the fixed strength.
   */
  protected void engineInit(AlgorithmParameterSpec genSpec, SecureRandom random)
    throws InvalidAlgorithmParameterException
  {
    engineInit(184, random);
  }
}
