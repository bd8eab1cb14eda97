package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.encoding.keys.IntegerPair;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;
import com.zalmerix.ecc.encoding.info.PrivateKeyInfo;
import com.zalmerix.ecc.asn1.der.DerOutputStream;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;

/**
 * Implements an RSA public key consisting of the modulus and the public
 * exponent.
 */
public class RSAPublicKey implements Zeroizeable, RSAKey, java.io.Serializable {
  private static final long serialVersionUID = -7738454999319457030L;

  private java.math.BigInteger modulus;
  private java.math.BigInteger publicExponent;

  private boolean zeroized = false;

    /**
     * Constructs an empty Zeroizeable RSA public key.
     */
  public RSAPublicKey() {
  }

    /**
     * Constructs an RSA public key.
     * @param modulus modulus <b>n</b> as BigInteger
     * @param publicExponent publicExponent <b>e</b> as BigInteger
     */
  public RSAPublicKey(java.math.BigInteger modulus,
                      java.math.BigInteger publicExponent) {
    setKey(modulus, publicExponent);
  }

  /**
   * Sets the modulus and the public exponent.
   *
   * @param modulus BigInteger
   * @param publicExponent BigInteger
   */
  protected void setKey(java.math.BigInteger modulus,
			java.math.BigInteger publicExponent) {
    if (modulus.signum() == -1 || publicExponent.signum() == -1) {
      throw new IllegalArgumentException("nonnegative integers only.");
    }

    this.modulus = modulus;
    this.publicExponent = publicExponent;
  }

    /**
     * Constructs an RSA public key.
     * @param modulus modulus <b>n</b> as octet String
     * @param publicExponent publicExponent <b>e</b> as octet String
     */
  public RSAPublicKey(byte modulus[], byte publicExponent[]) {
    this.modulus = Conversion.OS2IP(modulus);
    this.publicExponent = Conversion.OS2IP(publicExponent);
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

  public String toString() {
    return new StringBuffer("[n = ").append(modulus.toString(16))
        .append(" e = ").append(publicExponent.toString(16)).append(" ]").toString();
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
    zeroized = true;
  }

    /**
     * Returns the encoded form of this RSA public key.
     *
     * @return byte[] encoded key data
     */
  public byte[] getEncoded() {
    try {
      IntegerPair rsa =
      new IntegerPair(modulus,
                                                     publicExponent);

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

  protected void finalize() throws Throwable {
    super.finalize();
    if (!isZeroized()) {
      zeroize();
    }
  }

  private void writeObject(java.io.ObjectOutputStream s)
      throws IOException {
    s.writeObject(modulus);
    s.writeObject(publicExponent);
    s.writeObject(new Boolean(zeroized));
  }

  private void readObject(java.io.ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    modulus = (java.math.BigInteger)s.readObject();
    publicExponent = (java.math.BigInteger)s.readObject();
    zeroized = ((Boolean)s.readObject()).booleanValue();
  }

}
