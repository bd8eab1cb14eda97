package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.asn1.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.encoding.keys.RsaPrivateKey;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1.der.DerOutputStream;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Implements an RSA private key.
 * <p>
 * The RSA private Key can be used in two ways. The first is the default way,
 * using the modulus and the private exponent. The second way exploits the
 * speed up given by the <i>CRT</i>.
 * The additional parameter needed for either way are the
 * <ul>
 *   <li>public exponent <tt>public exponent</tt> [<i>default use only</i>]</li>
 *   <li> prime factor <tt>p</tt> [<i>CRT only</i>]</li>
 *   <li> prime factor <tt>q</tt> [<i>CRT only</i>]</li>
 *   <li> exponent <tt>exponent P</tt> [<i>CRT only</i>]</li>
 *   <li> exponent <tt>exponent Q</tt> [<i>CRT only</i>]</li>
 *   <li><tt> q<sup>-1</sup> mod p</tt> [<i>CRT only</i>]</li>
 * </ul>
 * </p>
 * <p>
 * <b>CRT keys:</b><br>
 * When the CRT parameters are set, the public exponent is set to 65537 if
 * <i>dP</i> and <i>dQ</i> match it; otherwise only the public exponents
 * with respect to <i>p</i> and <i>q</i> are derived from <i>dP</i> and
 * <i>dQ</i>.
 * </p>
 */
 public class RSAPrivateKey
 implements Zeroizeable, RSAKey, java.io.Serializable {
  private static final long serialVersionUID = 1488831562916372084L;

  /**
   * RSA modulus <tt>n</tt>.
   */
  private java.math.BigInteger modulus;
  /**
   * RSA public exponent <i>e</i>.
   */
  private java.math.BigInteger publicExponent;
  /**
   * <b>CRT use only</b><br>
   * The public exponent with respect to <i>p</i>, satisfying:<br>
   * <i>e * dP = 1 (mod p-1)</i>
   */
  private java.math.BigInteger publicExponentP;
  /**
   * <b>CRT use only</b><br>
   * The public exponent with respect to <i>q</i>, satisfying:<br>
   * <i>e * dQ = 1 (mod q-1)</i>
   */
  private java.math.BigInteger publicExponentQ;
  /**
   * RSA private exponent or decryption exponent <tt>d</tt>.
   */
  private java.math.BigInteger privateExponent;
  /**
   * <b>CRT use only</b><br>
   * prime factor <i>p</i> of the modulus.
   */
  protected java.math.BigInteger primeP;
  /**
   * <b>CRT use only</b><br>
   * prime factor <i>q</i> of the modulus.
   */
  protected java.math.BigInteger primeQ;
  /**
   * <b>CRT use only</b><br>
   * <i>d mod p-1</i>
   */
  protected java.math.BigInteger exponentP;
  /**
   * <b>CRT use only</b><br>
   * <i>d mod q-1</i>
   */
  protected java.math.BigInteger exponentQ;
  /**
   * <b>CRT use only</b><br>
   * <i>q<sup>-1</sup> mod p</i>
   */
  protected java.math.BigInteger crtCoefficient;


  private boolean zeroized = false;

  private static final BigInteger DEFAULT_PUBLIC_EXPONENT = new BigInteger("65537");
  private static final BigInteger BIG_ONE = java.math.BigInteger.ONE;
  private static final BigInteger BIG_ZERO = java.math.BigInteger.ZERO;

    /**
     * Constructs an empty Zeroizeable RSA private key.
     */
  public RSAPrivateKey() {
  }
    /**
     * Constructs an RSA private key with all the necessary CRT and Exponent
     * information.
     *
     * @param modulus BigInteger
     * @param publicExponent BigInteger
     * @param privateExponent BigInteger
     * @param primeP BigInteger
     * @param primeQ BigInteger
     * @param exponentP BigInteger
     * @param exponentQ BigInteger
     * @param crtCoefficient BigInteger
     */
  public RSAPrivateKey(java.math.BigInteger modulus,
                       java.math.BigInteger publicExponent,
                       java.math.BigInteger privateExponent,
                       java.math.BigInteger primeP, java.math.BigInteger primeQ,
                       java.math.BigInteger exponentP, java.math.BigInteger exponentQ,
                       java.math.BigInteger crtCoefficient) {
    setFullKey(modulus, publicExponent, privateExponent,
               primeP, primeQ, exponentP, exponentQ, crtCoefficient);
    checkParams();
  }

    /**
     * Constructs an RSA private key with all the necessary CRT and Exponent
     * information.
     *
     * @param modulus Octet String
     * @param publicExponent Octet String
     * @param privateExponent Octet String
     * @param primeP Octet String
     * @param primeQ Octet String
     * @param exponentP Octet String
     * @param exponentQ Octet String
     * @param crtCoefficient Octet String
     */
  public RSAPrivateKey(byte modulus[],
                       byte publicExponent[],
                       byte privateExponent[],
                       byte primeP[], byte primeQ[],
                       byte exponentP[], byte exponentQ[],
                       byte crtCoefficient[]) {
    this(toBigInteger(modulus), toBigInteger(publicExponent),
         toBigInteger(privateExponent),
         toBigInteger(primeP), toBigInteger(primeQ),
         toBigInteger(exponentP), toBigInteger(exponentQ),
         toBigInteger(crtCoefficient));
  }

  // null and zero octet strings both map to null
  private static BigInteger toBigInteger(byte[] b) {
    if (b == null) {
      return null;
    }

    BigInteger n = Conversion.OS2IP(b);

    if (BIG_ZERO.equals(n)) {
      return null;
    }

    return n;
  }


    /**
     * Constructs an RSA private key with CRT information. The following
     * CRT parameters are defined in PKCS#1:
     *
     * <ul>
     * <li>p prime factor p of the modulus n</li>
     * <li>q prime factor q of the modulus n</li>
     * <li>EXPONENT 1 d mod p-1</li>
     * <li>EXPONENT 2 d mod q-1</li>
     * <li>COEFFICIENT (inverse of q) mod p</li>
     * </ul>
     * @param primeP p prime factor p of the modulus n
     * @param primeQ q prime factor q of the modulus n
     * @param exponentP exponent d P
     * @param exponentQ exponent d Q
     * @param crtCoefficient q^-1 mod p part of the CRT param
     */
  public RSAPrivateKey(java.math.BigInteger primeP,
                       java.math.BigInteger primeQ,
                       java.math.BigInteger exponentP,
                       java.math.BigInteger exponentQ,
                       java.math.BigInteger crtCoefficient) {
    setCrtKey(primeP, primeQ, exponentP, exponentQ, crtCoefficient);
    checkParams();
  }

    /**
     * Constructs an RSA private key with CRT information. The following
     * CRT parameters are defined in PKCS#1:
     *
     * <ul>
     * <li>p prime factor p of the modulus n</li>
     * <li>q prime factor q of the modulus n</li>
     * <li>EXPONENT 1 d mod p-1</li>
     * <li>EXPONENT 2 d mod q-1</li>
     * <li>COEFFICIENT (inverse of q) mod p</li>
     * </ul>
     * @param primeP p prime factor p of the modulus n
     * @param primeQ q prime factor q of the modulus n
     * @param exponentP exponent d P
     * @param exponentQ exponent d Q
     * @param crtCoefficient q^-1 mod p part of the CRT param
     */
  public RSAPrivateKey(byte primeP[],
                       byte primeQ[],
                       byte exponentP[],
                       byte exponentQ[],
                       byte crtCoefficient[]) {
    this(toBigInteger(primeP), toBigInteger(primeQ),
         toBigInteger(exponentP), toBigInteger(exponentQ),
         toBigInteger(crtCoefficient));
  }

    /**
     * Constructs an RSA private key with default operation informstion. The
     * following parameters are defined in PKCS#1:
     *
     * <ul>
     * <li>modulus n of the key n=p*q</li>
     * <li>privateExponent d</li>
     * <li>publicExponent e</li>
     * </ul>
     * @param modulus modulus n of the key
     * @param privateExponent private exponent d
     * @param publicExponent public exponent e
     */
  public RSAPrivateKey(java.math.BigInteger modulus,
                       java.math.BigInteger publicExponent,
                       java.math.BigInteger privateExponent) {
    setBasicKey(modulus, publicExponent, privateExponent);
    checkParams();
  }


  /**
   * Sets the modulus and the exponents; zero values count as missing.
   *
   * @param modulus BigInteger
   * @param publicExponent BigInteger
   * @param privateExponent BigInteger
   */
  protected void setBasicKey(java.math.BigInteger modulus,
			     java.math.BigInteger publicExponent,
			     java.math.BigInteger privateExponent) {
    if (BIG_ZERO.equals(modulus)) {
      modulus = null;
    }
    if (BIG_ZERO.equals(publicExponent)) {
      publicExponent = null;
    }
    if (BIG_ZERO.equals(privateExponent)) {
      privateExponent = null;
    }
    if (modulus == null && publicExponent == null && privateExponent == null) {
      this.modulus = this.publicExponent = this.publicExponentP
	= this.publicExponentQ = this.privateExponent = null;
      return;
    }

    if (modulus == null || privateExponent == null) {
      throw new IllegalArgumentException("Require n and d");
    }

    if ((modulus != null && modulus.signum() == -1) ||
        (publicExponent != null && publicExponent.signum() == -1) ||
        (privateExponent != null && privateExponent.signum() == -1)) {
      throw new IllegalArgumentException("nonnegative integers only.");
    }

    this.modulus = modulus;
    this.publicExponent = publicExponent;
    this.publicExponentP = this.publicExponent;
    this.publicExponentQ = this.publicExponent;
    this.privateExponent = privateExponent;
  }

  public RSAPrivateKey( byte modulus[],
                        byte publicExponent[],
                        byte privateExponent[]) {
    this(toBigInteger(modulus), toBigInteger(publicExponent),
         toBigInteger(privateExponent));
  }

  public boolean hasCRT() {
    return primeP != null;
  }
  private void checkParams() {
    if (modulus == null &&
	(primeP == null || primeQ == null || exponentP == null ||
	 exponentQ == null || crtCoefficient == null)) {
	throw new IllegalStateException("missing parameters");
    }
    if (primeQ == null && (modulus == null || privateExponent == null)) {
	throw new IllegalStateException("missing parameters");
    }
  }
  public boolean hasExponents() {
    return modulus != null;
  }

    /**
     * Returns the modulus.
     * @return the modulus or null if not used
     */
  public java.math.BigInteger n() {
    return modulus;
  }
    /**
     * Returns the public exponent.
     * @return the public exponent or null if not used
     */
  public java.math.BigInteger e() {
    return publicExponent;
  }

    /**
     * Returns the CRT public exponent p.
     * @return the public exponent p or null if not used
     */
  public java.math.BigInteger eP() {
    return publicExponentP;
  }

    /**
     * Returns the CRT public exponent q.
     * @return the public exponent q or null if not used
     */
  public java.math.BigInteger eQ() {
    return publicExponentQ;
  }

    /**
     * Returns the private exponent d.
     * @return the private exponenet d or null if not used
     */
  public java.math.BigInteger d() {
      return privateExponent;
  }

    /**
     * Returns the CRT prime p.
     * @return the crt prime p or null if not used
     */
  public java.math.BigInteger p() {
    return primeP;
  }

    /**
     * Returns the CRT prime q.
     * @return the crt prime q or null if not used
     */
  public java.math.BigInteger q() {
    return primeQ;
  }
    /**
     * Returns the exponent dP.
     * @return the exponent P or null if not used
     */
  public java.math.BigInteger dP() {
    return exponentP;
  }
    /**
     * Returns the exponent dQ.
     * @return the exponent s or null if not used
     */
  public java.math.BigInteger dQ() {
    return exponentQ;
  }
    /**
     * Returns the crt coefficient q^-1 mod p part of the CRT param.
     * @return the crt coefficient or null if not used
     */
  public java.math.BigInteger qInv() {
    return crtCoefficient;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("[ ");
    if (hasExponents()) {
      if (modulus != null) {
        sb.append(" n = ").append(modulus.toString(16));
      }
      if (publicExponent != null) {
        sb.append(" e = ").append(publicExponent.toString(16));
      }
      if (privateExponent != null) {
        sb.append(" d = ").append("<hidden>");
      }
    }
    if (hasCRT()) {
      if (primeP != null) {
        sb.append(" p = ").append("<hidden>");
      }
      if (primeQ != null) {
        sb.append(" q = ").append("<hidden>");
      }
      if (exponentP != null) {
        sb.append(" dP = ").append("<hidden>");
      }
      if (exponentQ != null) {
        sb.append(" dQ = ").append("<hidden>");
      }
      if (crtCoefficient != null) {
        sb.append(" qInv = ").append("<hidden>");
      }
    }
    return sb.append(" ]").toString();
  }
  public boolean isZeroized() {
    return zeroized;
  }
    /**
     * Returns true if the object and its data has been zeroized
     *
     * @return boolean true if the data has been zeroized
     */
  public boolean testZeroizationState() {
    return zeroized;
  }


  public boolean canReuse() {
    return false;
  }
  public void zeroize() throws FIPSException {
    modulus = java.math.BigInteger.ZERO;
    publicExponent = java.math.BigInteger.ZERO;
    publicExponentP = java.math.BigInteger.ZERO;
    publicExponentQ = java.math.BigInteger.ZERO;
    privateExponent = java.math.BigInteger.ZERO;
    primeP = java.math.BigInteger.ZERO;
    primeQ = java.math.BigInteger.ZERO;
    exponentP = java.math.BigInteger.ZERO;
    exponentQ = java.math.BigInteger.ZERO;
    crtCoefficient = java.math.BigInteger.ZERO;
    zeroized = true;
  }

    /**
     * Returns the DER encoded form of this RSA private key: an RSAPrivateKey
     * structure, with missing values encoded as zero, wrapped together with
     * the rsaEncryption algorithm identifier.
     *
     * @return byte[] encoded key data
     */
  public byte[] getEncoded() {
    try {
      RsaPrivateKey rsa =
      new RsaPrivateKey(orZero(modulus),
						       orZero(publicExponent),
						       orZero(privateExponent),
						       orZero(primeP),
						       orZero(primeQ),
						       orZero(exponentP),
						       orZero(exponentQ),
						       orZero(crtCoefficient));
      DerOutputStream d =
      new DerOutputStream();
      rsa.encode(d);
      byte[] bytes = d.toByteArray();
      PrivateKeyInfo info =
      new PrivateKeyInfo(
	new AlgorithmIdentifier
	(new DerObjectIdentifier("1.2.840.113549.1.1.1")), bytes);
      d = new DerOutputStream();
      info.encode(d);
      return d.toByteArray();

    } catch (ASN1EncodingException ae) {
      throw new IllegalStateException(ae.getMessage());
    }
  }

  protected java.math.BigInteger orZero(java.math.BigInteger bi) {
    return
    (null == bi ?
     java.math.BigInteger.ZERO :
     bi);
  }

    /**
     * Sets the basic and the CRT parameters.
     *
     * @param modulus BigInteger
     * @param publicExponent BigInteger
     * @param privateExponent BigInteger
     * @param primeP BigInteger
     * @param primeQ BigInteger
     * @param exponentP BigInteger
     * @param exponentQ BigInteger
     * @param crtCoefficient BigInteger
     */
  protected void setFullKey(java.math.BigInteger modulus,
			    java.math.BigInteger publicExponent,
			    java.math.BigInteger privateExponent,
			    java.math.BigInteger primeP,
			    java.math.BigInteger primeQ,
			    java.math.BigInteger exponentP,
			    java.math.BigInteger exponentQ,
			    java.math.BigInteger crtCoefficient) {
    setBasicKey(modulus, publicExponent, privateExponent);
    setCrtKey(primeP, primeQ, exponentP, exponentQ, crtCoefficient);
  }
  /**
   * Sets the CRT parameters; zero values count as missing.
   *
   * @param primeP BigInteger
   * @param primeQ BigInteger
   * @param exponentP BigInteger
   * @param exponentQ BigInteger
   * @param crtCoefficient BigInteger
   */
  protected void setCrtKey(java.math.BigInteger primeP,
			   java.math.BigInteger primeQ,
			   java.math.BigInteger exponentP,
			   java.math.BigInteger exponentQ,
			   java.math.BigInteger crtCoefficient) {
    if (BIG_ZERO.equals(primeP)) {
      primeP = null;
    }
    if (BIG_ZERO.equals(primeQ)) {
      primeQ = null;
    }
    if (BIG_ZERO.equals(exponentP)) {
      exponentP = null;
    }
    if (BIG_ZERO.equals(exponentQ)) {
      exponentQ = null;
    }
    if (BIG_ZERO.equals(crtCoefficient)) {
      crtCoefficient = null;
    }

    if (primeP == null && primeQ == null &&
	exponentP == null && exponentQ == null && crtCoefficient == null) {
      this.primeP = this.primeQ = this.exponentP = this.exponentQ = this.crtCoefficient = null;
      return;
    }

    if (primeP == null || primeQ == null ||
	exponentP == null || exponentQ == null || crtCoefficient == null) {
      throw new IllegalArgumentException("Missing some CRT parameters");
    }

    if ((primeP != null && primeP.signum() == -1) ||
        (primeQ != null && primeQ.signum() == -1) ||
        (exponentP != null && exponentP.signum() == -1) ||
        (exponentQ != null && exponentQ.signum() == -1) ||
        (crtCoefficient != null && crtCoefficient.signum() == -1)) {
      throw new IllegalArgumentException("nonnegative integers only.");
    }


    this.primeP = primeP;
    this.primeQ = primeQ;
    this.exponentP = exponentP;
    this.exponentQ = exponentQ;
    this.crtCoefficient = crtCoefficient;

    if (0 == DEFAULT_PUBLIC_EXPONENT
	.multiply(exponentP)
	.mod(primeP.subtract(BIG_ONE))
	.compareTo(BIG_ONE)
	&& 0 == DEFAULT_PUBLIC_EXPONENT
	.multiply(exponentQ)
	.mod(primeQ.subtract(BIG_ONE))
	.compareTo(BIG_ONE)) {
      this.publicExponent = this.publicExponentP = this.publicExponentQ
	= DEFAULT_PUBLIC_EXPONENT;
    } else {
      this.publicExponentP = exponentP.modInverse(primeP.subtract(BIG_ONE));
      this.publicExponentQ = exponentQ.modInverse(primeQ.subtract(BIG_ONE));
    }
  }

  protected void finalize() throws Throwable {
    super.finalize();
    if (!isZeroized()) {
      zeroize();
    }
  }

    /**
     *
     * @param s java.io.ObjectOutputStream
     * @throws IOException
     */
  protected void writeFields(java.io.ObjectOutputStream s)
      throws IOException {
    writeObject(s);
  }
    /**
     *
     * @param s java.io.ObjectOutputStream
     * @throws IOException
     */
  private void writeObject(java.io.ObjectOutputStream s)
      throws IOException {
    s.writeObject(modulus);
    s.writeObject(publicExponent);
    s.writeObject(publicExponentP);
    s.writeObject(publicExponentQ);
    s.writeObject(privateExponent);
    s.writeObject(primeP);
    s.writeObject(primeQ);
    s.writeObject(exponentP);
    s.writeObject(exponentQ);
    s.writeObject(crtCoefficient);
    s.writeObject(new Boolean(zeroized));
  }
    /**
     *
     * @param s java.io.ObjectInputStream
     * @throws IOException
     * @throws ClassNotFoundException
     */
  protected void readFields(java.io.ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    readObject(s);
  }

  private void readObject(java.io.ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    modulus = (java.math.BigInteger)s.readObject();
    publicExponent = (java.math.BigInteger)s.readObject();
    publicExponentP = (java.math.BigInteger)s.readObject();
    publicExponentQ = (java.math.BigInteger)s.readObject();
    privateExponent = (java.math.BigInteger)s.readObject();
    primeP = (java.math.BigInteger)s.readObject();
    primeQ = (java.math.BigInteger)s.readObject();
    exponentP = (java.math.BigInteger)s.readObject();
    exponentQ = (java.math.BigInteger)s.readObject();
    crtCoefficient = (java.math.BigInteger)s.readObject();
    zeroized = ((Boolean)s.readObject()).booleanValue();
  }


}
