/*
 * Implements ECDH key agreement on top of ECKA by filling the inherited params array. Slot 0 holds
 * the private key and slot 1 the peer public key. Slot 2 holds optional shared info and slot 3 the
 * compatibility flag, with slot 4 the KDF hash name when one is given. engineInit stores the
 * private key and resets the shared info, engineDoPhase stores the peer key, and isReady turns
 * true once both keys are present. The nested classes fix the hash name and output length, and
 * each CF variant sets the compatibility flag to true.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.spec.SharedInfoParameterSpec;

public class ECDHSpi
  extends ECKA
{
  protected ECDHSpi()
  {
    this(null,
            false);
  }

  protected ECDHSpi(boolean compat)
  {
    this(null,
            compat);
  }

  /**
   * The array has five slots when a KDF name is given and four otherwise, and the mode is set to
   * KDF in both cases.
   */
  protected ECDHSpi(String kdfName,
                    boolean compat)
  {
    super("ECDH");
    if (kdfName != null)
    {
      params = new Object[5];
      params[4] = kdfName;
    }
    else
    {
      params = new Object[4];
    }
    params[3] = new Boolean(compat);
    mode = CryptoTransform.KDF;
  }

  protected Key engineDoPhase(Key key,
                              boolean lastPhase)
          throws InvalidKeyException,
          IllegalStateException
  {
    // The key is translated to the library's own type first, so JDK 1.5 style keys are accepted
    // too.
    Key temp = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
    if (temp instanceof ECPublicKey)
    {
      //we don't care about lastphase, only have one default
      params[1] = temp;
      // Each call replaces the stored peer key, and null is returned because no intermediate key
      // is produced.
      return null;
    }
    else
    {
      throw new InvalidKeyException("incompatible public key.");
    }
  }

  protected void engineInit(Key key,
                            AlgorithmParameterSpec spec,
                            SecureRandom secRand)
          throws InvalidKeyException,
          InvalidAlgorithmParameterException
  {
    // The private key is stored first, and that call clears slot 2. Shared info from the spec is
    // then put back, so any other spec, including null, leaves slot 2 empty.
    engineInit(key,
            secRand);
    if (spec instanceof SharedInfoParameterSpec)
    {
      SharedInfoParameterSpec temp =
              (SharedInfoParameterSpec) spec;
      // The caller's shared info is rewrapped in this library's own SharedInfoParameterSpec class.
      params[2] =
              new com.zalmerix.ecc.spec.SharedInfoParameterSpec(temp.
              getSharedInfo());
    }
  }

  protected void engineInit(Key key,
                            SecureRandom secRand)
          throws InvalidKeyException
  {
    Key temp = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
    if (temp instanceof ECPrivateKey)
    {
      params[0] = temp;
      // Clearing shared info keeps a re-init without a spec from carrying over shared info from an
      // earlier init.
      params[2] = null;
    }
    else
    {
      throw new InvalidKeyException("incompatible private key");
    }
  }

  /**
   * Both the private key (slot 0) and the peer key (slot 1) must be set; the shared info and KDF
   * slots are not checked.
   */
  protected boolean isReady()
  {
    if (params[0] != null)
    {
      if (params[1] != null)
      {
        return true;
      }
    }
    return false;
  }

  //sha family and non-compats
  public static class ECDHWithKDFSHA512
          extends ECDHSpi
  {
    public ECDHWithKDFSHA512()
    {
      this(false);
    }

    public ECDHWithKDFSHA512(boolean compat)
    {
      super("SHA512",
              compat);
      // 64 bytes is the SHA-512 digest size (512 / 8); the other variants follow the same rule:
      // 48, 32, 28 and 20.
      outputLength = 64;
    }

    /**
     * Same hash and output length, with true stored as the compatibility flag in slot 3.
     */
    public static class CF
            extends ECDHWithKDFSHA512
    {
      public CF()
      {
        super(true);
      }
    }

  }

  public static class ECDHWithKDFSHA384
          extends ECDHSpi
  {
    public ECDHWithKDFSHA384()
    {
      this(false);
    }

    public ECDHWithKDFSHA384(boolean compat)
    {
      super("SHA384",
              compat);
      outputLength = 48;
    }

    public static class CF
            extends ECDHWithKDFSHA384
    {
      public CF()
      {
        super(true);
      }
    }
  }

  public static class ECDHWithKDFSHA256
          extends ECDHSpi
  {
    public ECDHWithKDFSHA256()
    {
      this(false);
    }

    public ECDHWithKDFSHA256(boolean compat)
    {
      super("SHA256",
              compat);
      outputLength = 32;
    }

    public static class CF
            extends ECDHWithKDFSHA256
    {
      public CF()
      {
        super(true);
      }
    }
  }

  public static class ECDHWithKDFSHA224
          extends ECDHSpi
  {
    public ECDHWithKDFSHA224()
    {
      this(false);
    }

    public ECDHWithKDFSHA224(boolean compat)
    {
      super("SHA224",
              compat);
      outputLength = 28;
    }

    public static class CF
            extends ECDHWithKDFSHA224
    {
      public CF()
      {
        super(true);
      }
    }
  }
  
  

  public static class ECDHWithKDFSHA1
          extends ECDHSpi
  {
    public ECDHWithKDFSHA1()
    {
      this(false);
    }

    public ECDHWithKDFSHA1(boolean compat)
    {
      super("SHA1",
              compat);
      outputLength = 20;
    }

    public static class CF
            extends ECDHWithKDFSHA1
    {
      public CF()
      {
        super(true);
      }
    }
  }
}
