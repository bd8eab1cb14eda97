package com.zalmerix.ecc.jcae;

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

  protected ECDHSpi(String kdfName,
                    boolean compat)
  {
    super("ECDH");
    if (kdfName != null)
    {
      agreementArgs = new Object[5];
      agreementArgs[4] = kdfName;
    }
    else
    {
      agreementArgs = new Object[4];
    }
    agreementArgs[3] = new Boolean(compat);
    transformMode = 7;
  }

  protected Key engineDoPhase(Key key,
                              boolean lastPhase)
          throws InvalidKeyException,
          IllegalStateException
  {
    Key temp = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
    if (temp instanceof ECPublicKey)
    {
      //we don't care about lastphase, only have one default
      agreementArgs[1] = temp;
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
    engineInit(key,
            secRand);
    if (spec instanceof SharedInfoParameterSpec)
    {
      SharedInfoParameterSpec temp =
              (SharedInfoParameterSpec) spec;
      agreementArgs[2] =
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
      agreementArgs[0] = temp;
    }
    else
    {
      throw new InvalidKeyException("incompatible private key");
    }
  }

  protected boolean hasBothKeys()
  {
    if (agreementArgs[0] != null)
    {
      if (agreementArgs[1] != null)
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
      keyLength = 64;
    }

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
      keyLength = 48;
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
      keyLength = 32;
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
      keyLength = 28;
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
      keyLength = 20;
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
