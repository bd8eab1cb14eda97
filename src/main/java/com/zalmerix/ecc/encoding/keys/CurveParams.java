/*
 * Three integers decoded and encoded in a fixed order, with no optional parts. AlgorithmIdentifier
 * creates one for two OIDs when their parameters do not start with a NULL tag.
 */
package com.zalmerix.ecc.encoding.keys;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerSequence;

import java.math.BigInteger;

/**
 * <code>CurveParams</code> is an assistance class. It models three integer
 * parameters (as used for DSA keys) for parsing and encoding purposes.
 */
public class CurveParams extends DerSequence {

  DerInteger coefficientA,
    coefficientB, cofactor;

  /**
   * Empty integers that decodeContents fills in place.
   */
  public CurveParams() {
    coefficientA = new DerInteger();
    coefficientB = new DerInteger();
    cofactor = new DerInteger();
  }

  public CurveParams(BigInteger a, BigInteger b, BigInteger cofactor) {
    coefficientA = new DerInteger(a);
    coefficientB = new DerInteger(b);
    this.cofactor = new DerInteger(cofactor);
  }

  /**
   * Unlike CurveParamsWithCofactor, nothing is peeked here, so the third integer is always
   * decoded.
   */
  protected void decodeContents(DerDecoder derDec) throws ASN1Exception {
	    coefficientA.decode(derDec);
	    coefficientB.decode(derDec);
	    cofactor.decode(derDec);
	    
  }

  protected void encodeContents(DerEncoder derEnc) throws ASN1EncodingException {
	    coefficientA.encode(derEnc);
	    coefficientB.encode(derEnc);
	    cofactor.encode(derEnc);
	    
  }

  public BigInteger getCoefficientA() {
    return coefficientA.getValue();
  }

  public BigInteger getCoefficientB() {
    return coefficientB.getValue();
  }

  public BigInteger getCofactor() {
    return cofactor.getValue();
  }
}
