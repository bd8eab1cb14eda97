/*
 * Provides ECIES as a one-shot CipherSpi: only doFinal does work, and every update call throws.
 * Init checks the mode and key type and keeps a private copy of any ECIESParameterSpec. It builds
 * the transform's parameter array from the key, the shared info and the compatibility flag, then
 * initializes the transform. Each init and each doFinal wipe the held spec, so engineGetParameters
 * returns parameters only between an init with a spec and the next doFinal. Class objects are
 * loaded by name on first use and cached in static fields.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.ECIESParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.security.spec.SharedInfoParameterSpec;

public class ECIESCipherSpi
  extends GenericCipher
{
  /**
   * This is a private copy. It is null before init, after a doFinal, and when init was given no
   * spec.
   */
  private ECIESParameterSpec parameterSpec = null;
  private CryptoTransform transform;
  /**
   * Stays -1 until an init gets past the mode and key checks; checkInitialized accepts only
   * ENCRYPT_MODE or DECRYPT_MODE.
   */
  private int opMode = -1;

  public ECIESCipherSpi()
  {
    super();
    transform =
            (CryptoTransform) CryptoManager.getInstance( (transformClassCache == null) ?
                    (transformClassCache = loadClassByName("com.zalmerix.ecc.scheme.CryptoTransform")) :
                    transformClassCache,
                    "ECIES");
    zeroizeParams();
  }

  /**
   * The held spec is wiped in finally, so it is gone after doFinal even when the transform throws.
   */
  protected int engineDoFinal(byte[] buff,
                               int offset,
                               int len,
                               byte[] out,
                               int outOff)
          throws ShortBufferException,
          IllegalBlockSizeException,
          BadPaddingException
  {
    checkInitialized();
    try
    {
      return transform.transform(buff,
              offset,
              len,
              out,
              outOff,
              true);
    }
    finally
    {
      zeroizeParams();
    }
  }

  protected byte[] engineDoFinal(byte[] buff,
                                  int offset,
                                  int len)

  {
    checkInitialized();
    try
    {
      return transform.transform(buff,
              offset,
              len,
              true);
    }
    finally
    {
      zeroizeParams();
    }
  }

  /**
   * A block size of 0 and a null IV report that ECIES is not a block mode.
   */
  protected int engineGetBlockSize()

  {
    return 0;
  }

  protected byte[] engineGetIV()

  {
    return null;
  }

  /**
   * The size is asked for a final call, since that is the only kind of call that produces output.
   */
  protected int engineGetOutputSize(int inLen)
  {
    checkInitialized();
    return transform.outputSize(inLen,
            true);
  }

  /**
   * Builds a fresh AlgorithmParameters from this library's provider around a copy of the held
   * spec; any failure gives null instead of an exception.
   */
  protected AlgorithmParameters engineGetParameters()

  {
    if (parameterSpec != null)
    {
      try
      {
        AlgorithmParameters apm =
                AlgorithmParameters.getInstance("ECIES",
                "Zalmerix");
        apm.
                init(copyOf(parameterSpec));
        return apm;
      }
      catch (Exception e)
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  protected void engineInit(int opmode,
                            Key key,
                            AlgorithmParameters apm,
                            SecureRandom random)
          throws
          InvalidKeyException,
          InvalidAlgorithmParameterException
  {
    // Null parameters go straight to the spec-based init with a null spec.
    if (apm == null)
    {
      engineInit(opmode,
              key,
              (AlgorithmParameterSpec) null,
              random);
    }
    else
    {
      try
      {
        // A SharedInfoParameterSpec is asked for first, and an ECIESParameterSpec only when that
        // request throws InvalidParameterSpecException.
        SharedInfoParameterSpec shInfo =
                (SharedInfoParameterSpec) apm.
                getParameterSpec( ( (sharedInfoSpecClassCache == null) ?
                                   (sharedInfoSpecClassCache = loadClassByName("javax.security.spec.SharedInfoParameterSpec")) :
                                   sharedInfoSpecClassCache));
        engineInit(opmode,
                key,
                shInfo,
                random);
      }
      catch (InvalidParameterSpecException ipe)
      {
        try
        {
          ECIESParameterSpec eps =
                  (ECIESParameterSpec) apm.
                  getParameterSpec( ( (eciesSpecClassCache == null) ?
                                     (eciesSpecClassCache = loadClassByName("com.zalmerix.ecc.spec.ECIESParameterSpec")) :
                                     eciesSpecClassCache));
          engineInit(opmode,
                  key,
                  eps,
                  random);
        }
        catch (InvalidParameterSpecException inner)
        {
          //neither spec type could be retrieved; the first exception is ignored
          throw new InvalidAlgorithmParameterException(inner.getMessage());
        }
      }
    }
  }

  protected void engineInit(int mode,
                            Key key,
                            AlgorithmParameterSpec cParams,
                            SecureRandom sr)
          throws
          InvalidKeyException,
          InvalidAlgorithmParameterException
  {
    // Wiping first means a failed init never leaves a spec from an earlier init in place.
    zeroizeParams(); //wipe any residual parameters
    if ( (mode != Cipher.ENCRYPT_MODE) &&
        (mode != Cipher.DECRYPT_MODE))
    {
      throw new java.lang.IllegalArgumentException(
              "opMode must be ENCRYPT or DECRYPT");
    }
    if (key == null)
    {
      throw new IllegalArgumentException("key must not be null");
    }
    // The key is translated before the type checks, so JDK 1.5 style keys count as ECPublicKey or
    // ECPrivateKey.
    key = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
    if ( (mode == Cipher.ENCRYPT_MODE) &&
        !(key instanceof ECPublicKey))
    {
      throw new IllegalArgumentException("Public key needed for ENCRYPT");
    }
    else if ( (mode == Cipher.DECRYPT_MODE) &&
             !(key instanceof ECPrivateKey)
             )
    {
      throw new IllegalArgumentException("Private key needed for DECRYPT");
    }
    if (cParams != null)
    {
      if (! (cParams instanceof ECIESParameterSpec))
      {
        throw new InvalidAlgorithmParameterException("Not expected type");
      }
      // Holding a copy keeps the caller's spec intact when zeroizeParams later wipes this
      // instance's spec.
      parameterSpec = copyOf((ECIESParameterSpec) cParams);
    }
    opMode = mode;
    Object[] parameters;
    // With a spec the array has three entries, and with no spec it holds the key alone. For
    // example, a spec without shared info gives {key, null, compat flag}.
    if (parameterSpec != null)
    {
      byte[][] init = parameterSpec.getSharedInfo();
      com.zalmerix.ecc.spec.SharedInfoParameterSpec shared = null;
      if (init != null)
      {
        shared = new com.zalmerix.ecc.spec.SharedInfoParameterSpec(init);
      }
      parameters = new Object[]{
              key,
              shared,
              new Boolean(parameterSpec.getBackwardsCompatibility())
      };
    }
    else
    {
      parameters = new Object[]{
              key};
    }
    // transform modes: 3 encrypts, 4 decrypts
    transform.init( (opMode == Cipher.ENCRYPT_MODE) ?
                   CryptoTransform.ENCRYPT :
                   CryptoTransform.DECRYPT,
                   parameters,
                   sr);
  }

  /**
   * The InvalidAlgorithmParameterException allowed by the spec-based init is turned into
   * IllegalStateException to fit this narrower throws clause.
   */
  protected void engineInit(int mode,
                            Key key,
                            SecureRandom sr)
          throws
          InvalidKeyException
  {
    try
    {
      engineInit(mode,
              key,
              (AlgorithmParameterSpec)null,
              sr);
    }
    catch (InvalidAlgorithmParameterException cae)
    {
      throw new IllegalStateException(cae.getMessage());
    }
  }

  protected void engineSetMode(String mode)
          throws
          NoSuchAlgorithmException
  {
    // Only null or an empty string is accepted; any named mode throws.
    if ( (mode != null) &&
        !"".equals(mode))
    {
      throw new java.lang.IllegalArgumentException("cannot set mode");
    }
  }

  protected void engineSetPadding(String padding)

          throws NoSuchPaddingException
  {
    // Null, empty, or "NoPadding" in any letter case are accepted; everything else throws.
    if ( (padding != null) &&
        !"".equals(padding))
    {
      if ("nopadding".equals(padding.toLowerCase()))
      {
        return;
      }
      else
      {
        throw new java.lang.IllegalArgumentException("not a block cipher");
      }
    }
  }

  protected int engineUpdate(byte[] buff,
                              int offset,
                              int len,
                              byte[] out,
                              int outOff)

          throws
          ShortBufferException
  {
    // checkInitialized runs first, so an uninitialized cipher reports "Not initialized" rather
    // than the incremental-use message.
    checkInitialized();
    throw new IllegalStateException(
            "ECIES cannot be used incrementally. Please use doFinal()");

  }

  protected byte[] engineUpdate(byte[] buff,
                                 int offset,
                                 int len)

  {
    checkInitialized();
    throw new IllegalStateException(
            "ECIES cannot be used incrementally. Please use doFinal()");
  }

  private void checkInitialized()
  {
    if ( (opMode != Cipher.ENCRYPT_MODE) &&
        (opMode != Cipher.DECRYPT_MODE))
    {
      throw new IllegalStateException("Not initialized");
    }
  }

  /**
   * The wipe happens before the reference is dropped, and a FIPSException from it is rethrown as
   * IllegalStateException.
   */
  protected void zeroizeParams()
  {
    if (parameterSpec != null)
    {
      try
      {
        parameterSpec.zeroize();
      }
      catch (FIPSException fipse)
      {
        throw new IllegalStateException(fipse.getMessage());
      }
      parameterSpec = null;
    }
  }

  /**
   * zeroizeParams wipes the spec this cipher holds after use; a copy keeps the caller's spec and the
   * spec handed out by engineGetParameters usable. ECIESParamsSpi keeps and hands out copies too.
   */
  static ECIESParameterSpec copyOf(ECIESParameterSpec spec)
  {
    byte[][] info = spec.getSharedInfo();
    // The two constructors are chosen on whether shared info is present, so a spec without shared
    // info is copied with only its compatibility flag.
    return (info == null) ?
            new ECIESParameterSpec(spec.getBackwardsCompatibility()) :
            new ECIESParameterSpec(spec.getBackwardsCompatibility(), info);
  }

  static Class transformClassCache;
  static Class sharedInfoSpecClassCache;
  static Class eciesSpecClassCache;

  /**
   * The checked ClassNotFoundException becomes NoClassDefFoundError, so a missing class surfaces
   * as an Error.
   */
  static Class loadClassByName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnf)
    {
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }
}
