/*
 * Provides ECDSA signatures as a SignatureSpi. Each instance gets its own ECDSA CryptoTransform
 * from CryptoManager and sets a hash mode on it. engineInitSign or engineInitVerify then
 * initializes that transform with the translated key and the hash name. Updates stream data into
 * the transform. engineSign finishes with an empty final call, and engineVerify hands over the
 * signature bytes. The nested classes differ only in the hash name, and all use hash mode 2.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class ECDSASignatureSpi
  extends SignatureSpi {
  /**
   * One transform per instance carries the hashing state between init, update and sign or verify,
   * so an instance is not to be shared across threads.
   */
  private CryptoTransform transform;
  private String hashName;
  /**
   * The hash mode is set on the transform here, before any init; the hash name is passed later
   * with each init.
   */
  protected ECDSASignatureSpi(int param, String hash) {
    super();
    hashName = hash;
    transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
            "ECDSA");
    transform.setHashMode(param);
  }

  /**
   * The no-argument form uses SHA1 with hash mode 2.
   */
  public ECDSASignatureSpi() {
    this(2,
            "SHA1");
  }
    
  public ECDSASignatureSpi(String hash) {
    this(2,
            hash);
  }

  protected Object engineGetParameter(String param) {
    // No Params
    return null;
  }

  protected void engineInitSign(PrivateKey key) throws
          InvalidKeyException {

    // The key is translated first, so JDK 1.5 style keys are accepted; anything that is not
    // ECPrivateKey afterwards is rejected.
    key = (PrivateKey) JDKVersion.getTranslator().translateECKey_1_5_to_1_3(
            key);
    if (! (key instanceof ECPrivateKey)) {
      throw new InvalidKeyException("not ec private key.");
    }
    // 1: sign
    transform.init(CryptoTransform.SIGN,
                   new Object[] {key,
                   hashName},
                   getSecureRandom());
  }

  protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
    key = (PublicKey) JDKVersion.getTranslator().translateECKey_1_5_to_1_3(
            key);
    if (key instanceof ECPublicKey) {
      // 2: verify
      transform.init(CryptoTransform.VERIFY,
                     new Object[] {key,
                     hashName},
                     getSecureRandom());
    }
    else {
      throw new InvalidKeyException("not ec public key.");
    }
  }

  /**
   * Every call throws, whatever the name or value.
   */
  protected void engineSetParameter(String param, Object value) throws
      InvalidParameterException {
      // No Params
      throw new InvalidParameterException("this method is not supported.");
      }

  protected byte[] engineSign() throws SignatureException {
    // A null buffer of length 0 with the final flag set ends hashing and returns the signature
    // bytes.
    return transform.transform(null, 0, 0, true);
  }

  protected void engineUpdate(byte b) throws SignatureException {
      // The single byte is wrapped in a one-element array so it goes through the same transform
      // call as block updates.
      transform.transform(new byte[] {b},
                          0,
                          1,
                          false);
  }

  protected void engineUpdate(byte[] data, int offset, int length) throws
      SignatureException {
    transform.transform(data,
                        offset,
                        length,
                        false);
  }

  protected boolean engineVerify(byte[] signature) throws SignatureException {
    // The whole array is passed as the signature, from offset 0 to its full length.
    return transform.verify(signature, 0, signature.length);
  }

  // lazily fills the inherited appRandom with the provider's default generator
  private java.security.SecureRandom getSecureRandom()
  {
    // Only a null field is replaced, so a generator already supplied through initSign with a
    // SecureRandom is kept.
    if (appRandom == null)
    {
      appRandom = com.zalmerix.ecc.jcae.RNGSpi.getDefaultRandom();
    }
    return appRandom;
  }


  /**
   * Each nested class only fixes the hash name and keeps hash mode 2.
   */
  public static class ECDSAWithSHA512
          extends ECDSASignatureSpi
  {
    public ECDSAWithSHA512()
    {
      super("SHA512");
    }
  }

  public static class ECDSAWithSHA384
          extends ECDSASignatureSpi
  {
    public ECDSAWithSHA384()
    {
      super("SHA384");
    }
  }

  public static class ECDSAWithSHA256
          extends ECDSASignatureSpi
  {
    public ECDSAWithSHA256()
    {
      super("SHA256");
    }
  }

  public static class ECDSAWithSHA224
          extends ECDSASignatureSpi
  {
    public ECDSAWithSHA224()
    {
      super("SHA224");
    }
  }

  public static class ECDSAWithSHA1
          extends ECDSASignatureSpi
  {
    public ECDSAWithSHA1()
    {
      super("SHA1");
    }
  }
}
