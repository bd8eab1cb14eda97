/*
 * Encodes the inherited curve as a DER Parameters value, or decodes DER Parameters back into the
 * codec's object-array result. ParametersArrayCodec converts between the curve form and the
 * Parameters structure in both directions. This class only adds the DER streaming and the result
 * layout, with "ECParameters" in slot 0.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerInputStream;
import com.zalmerix.ecc.asn1.der.DerOutputStream;
import com.zalmerix.ecc.codec.ECCodec;

import java.io.Serializable;

/** A codec to encode/decode elliptic curve params.
 *
 *  this algorithm encodes and decodes values of the <code>Parameters</code>
 *  ASN.1 type.
 *
 *  @see com.zalmerix.ecc.asn1.Parameters
 */
public final class ECParamCodec extends ECCodec implements Serializable {
 
	private static final long serialVersionUID = 9056540461482332229L;

  public ECParamCodec() {
    super("SECG");
  }
    
  public int outputSize() {
    // Encoding needs one slot beyond the base size, for the DER bytes in result[1].
    int n = super.outputSize();
    if(mode == ENCODE)
      n++;
    return n;
  }

  protected void initResult(int size) {
    super.initResult(size);
    result[0] = "ECParameters";
  }

  protected void encode() {
    initResult(outputSize());

    Parameters params = ParametersArrayCodec.toParameters(curve);

    try {
      DerOutputStream ostream = new DerOutputStream();
      params.encode(ostream);
      result[1] = ostream.toByteArray();
    } catch(ASN1EncodingException e) {
      throw new IllegalArgumentException
        ("cannot decode params: "+e.getLocalizedMessage());
    }
  }

  protected void decode() {
    // decode sizes the result only after parsing, because the slot count depends on which curve
    // form was decoded.
    byte[] data = new byte[doff];
    System.arraycopy(this.data, 0, data, 0, doff);
      DerInputStream istream = new DerInputStream(data);
    Parameters params = new Parameters();
    try {
      params.decode(istream);
    } catch(ASN1Exception e) {
      e.printStackTrace();
      throw new IllegalArgumentException
        ("cannot decode curve: "+e.getLocalizedMessage());
    }

    // Result layout by curve form. Null means implicit parameters and gives a two-slot result with
    // "ImplicitlyCA" in slot 1. A single entry goes into slot 1. Otherwise slot 1 is
    // "ECParameters" and the entries follow from slot 2, so five entries make a seven-slot array.
    Object curveNames[] = ParametersArrayCodec.toArray(params);
    if(curveNames == null || curveNames.length == 1) {
      initResult(2);
      if(curveNames == null) {
        result[1] = "ImplicitlyCA";
      } else {
        result[1] = curveNames[0];
      }
    } else {
      initResult(2+curveNames.length);

      result[1] = "ECParameters";

      int n = 2;
      for(int i = 0; i < curveNames.length; i++) {
        result[n] = curveNames[i];
        n++;
      }

    }
    params = null;
  }
}
