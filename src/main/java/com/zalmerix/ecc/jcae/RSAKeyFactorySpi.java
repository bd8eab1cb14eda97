/*
 * Converts RSA key specs and encoded key bytes into key objects for the JCA key factory API. It
 * also wraps this library's own RSA key classes so they implement the standard
 * java.security.interfaces RSA types. Specs and encoded bytes enter through engineGeneratePrivate
 * and engineGeneratePublic. Encoded bytes are parsed by a CryptoTransform that must be
 * re-initialised with the target key class before each parse. The static convert methods are also
 * called by the signature SPIs in this package, which use them to turn any RSA key into one of the
 * three nested wrappers. The Class constants are resolved once by name through loadClass and kept
 * in static cache fields.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class RSAKeyFactorySpi extends KeyFactorySpi {
	/**
	 * Each constant reuses its cache field when that is set; otherwise it loads the class by name
	 * and stores it. A missing class surfaces as NoClassDefFoundError from loadClass during class
	 * initialisation.
	 */
	private static final Class privateCrtKeySpecClass = RSAKeyFactorySpi.privateCrtKeySpecCache!=null?RSAKeyFactorySpi.privateCrtKeySpecCache:(privateCrtKeySpecCache=loadClass("java.security.spec.RSAPrivateCrtKeySpec")),
							   privateKeySpecClass    = RSAKeyFactorySpi.privateKeySpecCache!=null?RSAKeyFactorySpi.privateKeySpecCache:(privateKeySpecCache=loadClass("java.security.spec.RSAPrivateKeySpec"));
  private static final Class publicKeySpecClass    = RSAKeyFactorySpi.publicKeySpecCache!=null?RSAKeyFactorySpi.publicKeySpecCache:(publicKeySpecCache=loadClass("java.security.spec.RSAPublicKeySpec")),
							   pkcs8KeySpecClass      = RSAKeyFactorySpi.pkcs8KeySpecCache!=null?RSAKeyFactorySpi.pkcs8KeySpecCache:(pkcs8KeySpecCache=loadClass("java.security.spec.PKCS8EncodedKeySpec")),
							   x509KeySpecClass       = RSAKeyFactorySpi.x509KeySpecCache!=null?RSAKeyFactorySpi.x509KeySpecCache:(x509KeySpecCache=loadClass("java.security.spec.X509EncodedKeySpec")),
							   publicKeyClass         = RSAKeyFactorySpi.publicKeyCache!=null?RSAKeyFactorySpi.publicKeyCache:(publicKeyCache=loadClass("com.zalmerix.ecc.rsa.RSAPublicKey"));

  private static final Class privateKeyClass        = RSAKeyFactorySpi.privateKeyCache!=null?RSAKeyFactorySpi.privateKeyCache:(privateKeyCache=loadClass("com.zalmerix.ecc.rsa.RSAPrivateKey"));

	/**
	 * One transform per factory instance, shared by both generate methods, so each encoded-key
	 * call overwrites its init state.
	 */
	private CryptoTransform transform = (CryptoTransform)
		CryptoManager.getInstance(CryptoTransform.TYPE, "RSAKEYFAC");

  protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException {
		
    // The CRT check must come first: RSAPrivateCrtKeySpec extends RSAPrivateKeySpec, so testing in
    // the other order would take the plain branch and drop the CRT fields.
    if(keySpec instanceof RSAPrivateCrtKeySpec)
      return new _RSAPrivateKey((RSAPrivateCrtKeySpec) keySpec);
    else if(keySpec instanceof RSAPrivateKeySpec)
      return new _RSANDPrivateKey((RSAPrivateKeySpec) keySpec);
    else if(keySpec instanceof PKCS8EncodedKeySpec) {
			byte[] buf = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
			// Tells the transform to build a private key object; this must happen before
			// transformToObject is called.
			transform.init(CryptoTransform.GENKEY,new Object[] {privateKeyClass}, null);
			RSAPrivateKey key;
			try {
				// Parse errors arrive as IllegalArgumentException and are rethrown as the checked
				// InvalidKeySpecException that the API declares.
				key = (RSAPrivateKey) transform.transformToObject(buf, 0, buf.length, true);
			} catch(IllegalArgumentException e) { throw new InvalidKeySpecException(e.getMessage(), e); }
			// A parsed key that has CRT values becomes the CRT wrapper; otherwise it becomes the
			// plain private key wrapper.
			return key.hasCRT()?(PrivateKey)new _RSAPrivateKey(key) :
				(PrivateKey)new _RSANDPrivateKey(key); 
    }
    else
      throw new InvalidKeySpecException("does not support "+keySpec.getClass().getName());
  }
  protected PublicKey engineGeneratePublic(KeySpec keySpec)
    throws InvalidKeySpecException {

    if(keySpec instanceof RSAPublicKeySpec)
      return new _RSAPublicKey((RSAPublicKeySpec) keySpec);
    else if(keySpec instanceof X509EncodedKeySpec) {
			byte[] buf = ((X509EncodedKeySpec)keySpec).getEncoded();
			// Same init-then-parse sequence as the PKCS#8 branch, but targeting the public key
			// class.
			transform.init(CryptoTransform.GENKEY,new Object[] {publicKeyClass}, null);
			RSAPublicKey key;
			try {
				key = (RSAPublicKey) transform.transformToObject(buf, 0, buf.length, true);
			} catch(IllegalArgumentException e) { throw new InvalidKeySpecException(e.getMessage(), e); }
			return new _RSAPublicKey(key);
		}
    else
      throw new InvalidKeySpecException("does not support "+keySpec.getClass().getName());
  }
  protected KeySpec engineGetKeySpec(Key key, Class keySpec)
    throws InvalidKeySpecException {

    // Foreign RSA keys are first wrapped so the getters below behave the same for every key. A
    // non-RSA key converts to null and is kept as given, which ends in the exception at the
    // bottom.
    try {
      Key k = convertKey(key,false);
      if(k != null) key = k;
    } catch(InvalidKeyException e) { }

    if(key instanceof java.security.interfaces.RSAPublicKey) {
      // The requested class must be RSAPublicKeySpec or a subclass of it.
      if(publicKeySpecClass.isAssignableFrom(keySpec)) {
        java.security.interfaces.RSAPublicKey rpu =
          (java.security.interfaces.RSAPublicKey) key;
        return new RSAPublicKeySpec(rpu.getModulus(),
                                    rpu.getPublicExponent());
      }
      else if(x509KeySpecClass.isAssignableFrom(keySpec)) {
        java.security.interfaces.RSAPublicKey rpu =
          (java.security.interfaces.RSAPublicKey) key;
        return new X509EncodedKeySpec(rpu.getEncoded());
      }
    }
    else if(key instanceof java.security.interfaces.RSAPrivateKey) {
      java.security.interfaces.RSAPrivateKey rpr =
        (java.security.interfaces.RSAPrivateKey) key;
			
      // Encoded form is checked before the numeric specs, so any class assignable to
      // PKCS8EncodedKeySpec gets the key's encoding.
      if(pkcs8KeySpecClass.isAssignableFrom(keySpec)) {
        return new PKCS8EncodedKeySpec(key.getEncoded());
      }
      else if(keySpec.isAssignableFrom(privateCrtKeySpecClass) &&
              rpr instanceof RSAPrivateCrtKey) {
        // Reached only when the requested class is RSAPrivateCrtKeySpec or one of its supertypes
        // and the key has CRT values. So asking for RSAPrivateKeySpec with a CRT key returns this
        // full CRT spec, which is still assignable to RSAPrivateKeySpec.
        RSAPrivateCrtKey rpcr = (RSAPrivateCrtKey) rpr;
        return new RSAPrivateCrtKeySpec(rpr.getModulus(),
                                        rpcr.getPublicExponent(),
                                        rpcr.getPrivateExponent(),
                                        rpcr.getPrimeP(),
                                        rpcr.getPrimeQ(),
                                        rpcr.getPrimeExponentP(),
                                        rpcr.getPrimeExponentQ(),
                                        rpcr.getCrtCoefficient());
      }
      else if(keySpec.isAssignableFrom(privateKeySpecClass)) {
        // Used for keys without CRT values, or when the requested class is not a supertype of the
        // CRT spec.
        return new RSAPrivateKeySpec(rpr.getModulus(),
                                     rpr.getPrivateExponent());
      }
    }
    // Reached for non-RSA keys, and for RSA keys whose requested spec class matched none of the
    // branches above.
    throw new InvalidKeySpecException("Cannot use "+key.getClass().getName()+
                                      " with "+keySpec.getName());
  }

  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    // Strict mode: anything that is not an RSA key throws instead of returning null.
    return convertKey(key,true);
  }

  /**
   * Dispatches on private versus public key. When throwOnFailure is false, a key that cannot be
   * converted yields null.
   */
  static Key convertKey(Key key,boolean throwOnFailure)
    throws InvalidKeyException {
    if(key instanceof PrivateKey)
      return convertPrivateKey((PrivateKey) key,throwOnFailure);
    else if(key instanceof PublicKey)
      return convertPublicKey((PublicKey) key,throwOnFailure);
    else if(throwOnFailure) throwInvalidKey(key);
    return null;
  }

  static PrivateKey convertPrivateKey(PrivateKey key,boolean t)
    throws InvalidKeyException {
		
    // Own wrappers are returned unchanged. The CRT test again precedes the plain interface test
    // because RSAPrivateCrtKey extends RSAPrivateKey.
    if(key instanceof _RSAPrivateKey)
      return (_RSAPrivateKey) key;
    else if(key instanceof _RSANDPrivateKey)
      return (_RSANDPrivateKey) key;
    else if(key instanceof RSAPrivateCrtKey)
      return new _RSAPrivateKey((RSAPrivateCrtKey) key);
    else if(key instanceof java.security.interfaces.RSAPrivateKey)
      return new _RSANDPrivateKey
        ((java.security.interfaces.RSAPrivateKey) key);
    else if(t)
      throwInvalidKey(key);
    return null;
  }

  private static void throwInvalidKey(Key key) throws InvalidKeyException {
      throw new InvalidKeyException
        ("invalid key"+key.getClass().getName());
  }

  static PublicKey convertPublicKey(PublicKey key,boolean throwOnFail)
    throws InvalidKeyException {
		
    if(key instanceof _RSAPublicKey)
      return (_RSAPublicKey) key;
    else if(key instanceof java.security.interfaces.RSAPublicKey)
      return new _RSAPublicKey
        ((java.security.interfaces.RSAPublicKey) key);
    // throwInvalidKey always throws, but the compiler cannot see that, so the trailing return is
    // still required.
    if(throwOnFail)
      throwInvalidKey(key);
    else
      return null;
    return null;
  }

  /**
   * Public key wrapper that exposes n() and e() through the standard interface getters.
   */
  static class _RSAPublicKey extends RSAPublicKey implements Serializable,java.security.interfaces.RSAPublicKey {
    private static final long serialVersionUID = -7360894886751592889L;

    public _RSAPublicKey() {}
    
    protected _RSAPublicKey(RSAPublicKey k) {
      super(k.n(),k.e());
    }
    protected _RSAPublicKey(java.security.interfaces.RSAPublicKey k) {
      super(k.getModulus(),k.getPublicExponent());
    }
    protected _RSAPublicKey(RSAPublicKeySpec k) {
      super(k.getModulus(), k.getPublicExponent());
    }

    public BigInteger getModulus() { return n(); }
    public BigInteger getPublicExponent() { return e(); }

    //java.security.Key methods
    public String getFormat() { return "X.509"; }
    public String getAlgorithm() { return "RSA"; }

    public byte[] getEncoded() { return super.getEncoded(); }

    /**
     * Writes only the modulus and then the public exponent; readObject must read them in this same
     * order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.writeObject(getModulus());
      stream.writeObject(getPublicExponent());
	    }
    private void readObject(ObjectInputStream stream)
      throws IOException, ClassNotFoundException {

      // Rebuilds the key state through setKey from the two values, in the order writeObject wrote
      // them.
      setKey((BigInteger) stream.readObject(),
             (BigInteger) stream.readObject());
    }
  }
  
  /**
   * Private key wrapper that carries all CRT components, mapping each standard getter to one
   * inherited accessor, for example getCrtCoefficient to qInv().
   */
  static class _RSAPrivateKey extends RSAPrivateKey
                              implements Serializable,RSAPrivateCrtKey {
    public static final long serialVersionUID = -4169734952205230041L;
    public _RSAPrivateKey() {}


    protected _RSAPrivateKey(RSAPrivateCrtKey k) {
      super(k.getModulus(),
            k.getPublicExponent(),
            k.getPrivateExponent(),
            k.getPrimeP(),
            k.getPrimeQ(),
            k.getPrimeExponentP(),
            k.getPrimeExponentQ(),
            k.getCrtCoefficient());
    }
    protected _RSAPrivateKey(RSAPrivateCrtKeySpec k) {
      super(k.getModulus(),
            k.getPublicExponent(),
            k.getPrivateExponent(),
            k.getPrimeP(),
            k.getPrimeQ(),
            k.getPrimeExponentP(),
            k.getPrimeExponentQ(),
            k.getCrtCoefficient());
    }
    protected _RSAPrivateKey(RSAPrivateKey k) {
      super(k.n(),
            k.e(),
            k.d(),
            k.p(),
            k.q(),
            k.dP(),
            k.dQ(),
            k.qInv());
    }
    public BigInteger getModulus() { return n(); }
    public BigInteger getPublicExponent() { return e(); }
    public BigInteger getPrivateExponent() { return d(); }
    public BigInteger getPrimeP() { return p(); }
    public BigInteger getPrimeQ() { return q(); }
    public BigInteger getPrimeExponentP() { return dP(); }
    public BigInteger getPrimeExponentQ() { return dQ(); }
    public BigInteger getCrtCoefficient() { return qInv(); }


    public String getFormat() { return "PKCS#8"; }
    public String getAlgorithm() { return "RSA"; }

    private void writeObject(final ObjectOutputStream stream) throws IOException {
      // Delegates to the inherited writeFields; readObject must stay its matching readFields
      // counterpart.
      writeFields(stream);
    }
    private void readObject(ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
      readFields(stream);
    }
  }

  /**
   * Private key wrapper for keys exposed only through modulus and private exponent.
   */
  static class _RSANDPrivateKey extends RSAPrivateKey
                                implements Serializable,
                                java.security.interfaces.RSAPrivateKey {

    private static final long serialVersionUID = -4079639163704997805L;

    public _RSANDPrivateKey(java.security.interfaces.RSAPrivateKey k) {
      // The standard interface carries no public exponent, so null is passed in its place.
      super(k.getModulus(),null,k.getPrivateExponent());
    }
    public _RSANDPrivateKey(RSAPrivateKeySpec k) {
      super(k.getModulus(),null,k.getPrivateExponent());
    }
    /**
     * Used for parsed keys without CRT values; all eight components are forwarded exactly as the
     * parsed key holds them.
     */
    protected _RSANDPrivateKey(RSAPrivateKey k) {
      super(k.n(),
            k.e(),
            k.d(),
            k.p(),
            k.q(),
            k.dP(),
            k.dQ(),
            k.qInv());
    }

    public BigInteger getPrivateExponent() {
      return d();
    }
    public BigInteger getModulus() {
      return n();
    }
    public String getAlgorithm() {
      return "RSA";
    }
    public String getFormat() {
      return "PKCS#8";
    }
    private void writeObject(ObjectOutputStream stream) throws IOException {
      writeFields(stream);
    }
    private void readObject(ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
      readFields(stream);
    }
  }

  /**
   * Turns a missing class into an Error; the static initialisers above rely on this.
   */
  static Class loadClass(String name) {
    try { return Class.forName(name); }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class privateCrtKeySpecCache, privateKeySpecCache, publicKeySpecCache,
  	pkcs8KeySpecCache, x509KeySpecCache, publicKeyCache, privateKeyCache;
}
