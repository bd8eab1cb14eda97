/*
 * Reads and writes a DER SEQUENCE of exactly three INTEGERs, in field order.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerSequence;

public class IntegerTriple extends DerSequence {
  DerInteger value1;
  DerInteger value2;
  DerInteger value3;

  /**
   * Empty integers to be filled by decodeContents.
   */
  public IntegerTriple() {
    value1 = new DerInteger();
    value2 = new DerInteger();
    value3 = new DerInteger();
  }

  public void decodeContents(DerDecoder dis) throws ASN1Exception {
    value1.decode(dis);
    value2.decode(dis);
    value3.decode(dis);
  }
  
  public void encodeContents(DerEncoder dos) throws ASN1EncodingException {
    value1.encode(dos);
    value2.encode(dos);
    value3.encode(dos);
  }

  /**
   * Each Integer is unboxed, so a null argument throws NullPointerException.
   */
  public IntegerTriple(Integer value1, Integer value2, Integer value3) {
    this.value1 = new DerInteger(value1.intValue());
    this.value2 = new DerInteger(value2.intValue());
    this.value3 = new DerInteger(value3.intValue());
  }

  /**
   * Indexes 0 and 1 select the first two values, and any other index, including a negative one,
   * returns the third; for example, getValue(7) gives value3.
   */
  public DerInteger getValue(int i) {
    DerInteger ret = null;

    if(i == 0) {
      ret = this.value1;
    } else if(i == 1) {
      ret = this.value2;
    } else {
      ret = this.value3;
    }
    return ret;
  }
}
