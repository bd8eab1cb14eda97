/*
 * A sequence of a bit string and an integer, which EcDomainParams reads as its optional final
 * element. decodeContents and encodeContents handle the two in the same order, bit string first.
 */
package com.zalmerix.ecc.encoding.info;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerBitString;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerSequence;

import java.math.BigInteger;

/**
 * <code>FieldInfo</code> is an assistance class. It models a bit string value
 * together with an integer for parsing and encoding purposes.
 * 
 */
public class FieldInfo extends DerSequence {
  private DerBitString fieldValue;
  private DerInteger fieldSize;

  public FieldInfo() {
    fieldValue = new DerBitString();
    fieldSize = new DerInteger();
  }

  /**
   * toByteArray yields two's-complement bytes, so 128 becomes 0x00 0x80. getFieldValue reads the
   * contents with signum 1, so its result is never negative.
   */
  public FieldInfo(BigInteger fieldValue, int fieldSize) {
    this.fieldValue = new DerBitString(fieldValue.toByteArray());
    this.fieldSize = new DerInteger(fieldSize);
  }

  public BigInteger getFieldValue() {
    return new BigInteger(1, fieldValue.getContents());
  }

  /**
   * Returns 0 when the integer holds no value; intValue keeps only the low 32 bits of a larger
   * one.
   */
  public int getFieldSize() {
    return (fieldSize.getValue() != null) ? fieldSize.getValue().intValue() : 0;
  }

  public void encodeContents(DerEncoder derEnc) throws ASN1EncodingException {
	    fieldValue.encode(derEnc);
	    fieldSize.encode(derEnc);
  }

  public void decodeContents(DerDecoder derDec) throws ASN1Exception {
	    fieldValue.decode(derDec);
	    fieldSize.decode(derDec);
  }
}
