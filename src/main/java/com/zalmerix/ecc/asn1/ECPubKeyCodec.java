/*
 * Converts an EC public key between raw key bytes plus the inherited curve and a DER key-info
 * structure carrying the id-ecPublicKey algorithm OID and the curve parameters. Encoding wraps the
 * first doff input bytes and the curve's Parameters in the PrivateKeyInfo type from the
 * encoding.info package, then writes the DER to result[1]. Decoding parses that structure and
 * rejects any other algorithm OID. It then lays out the curve description and key bytes in result,
 * with "ECPublicKey" in slot 0.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerInputStream;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerOutputStream;
import com.zalmerix.ecc.codec.ECCodec;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;
import com.zalmerix.ecc.encoding.info.PrivateKeyInfo;

import java.io.Serializable;

/** A codec to encode/decode EC public keys to/from X.509.
 *
 */
public class ECPubKeyCodec extends ECCodec implements Serializable {

	private static final long serialVersionUID = 7356599759043271576L;

  public ECPubKeyCodec() {
    super("X.509");
  }
    
  public int outputSize() {
    // In both modes one slot more than the base codec's count is needed.
    return super.outputSize() + 1;
  }

  protected void initResult(int size) {
    super.initResult(size);
    result[0] = "ECPublicKey";
  }
    
  protected void encode() {
    initResult(outputSize());    
        
    byte pubKey[] = new byte[doff];
    System.arraycopy(data, 0, pubKey, 0, doff);
        
    Parameters parameters = ParametersArrayCodec.toParameters(curve);
    try {
      PrivateKeyInfo pubKeyInfo = new PrivateKeyInfo(new AlgorithmIdentifier(
        "1.2.840.10045.2.1", parameters), pubKey);
      DerOutputStream ostream = new DerOutputStream();

      pubKeyInfo.encode(ostream);
      result[1] = ostream.toByteArray();
    } catch( ASN1EncodingException e) {
      throw new IllegalArgumentException("cannot encode key: "+e.getLocalizedMessage());
    } catch( ASN1Exception e) {
      throw new IllegalArgumentException("cannot Parsing Key: "+e.getLocalizedMessage());
    }
  }

  protected void decode() {
    byte data[] = new byte[doff];
    Object ret[] = new Object[1];
    System.arraycopy(this.data, 0, data, 0, doff);
    PrivateKeyInfo pubKeyInfo = new PrivateKeyInfo();
    try {
      DerInputStream istream = new DerInputStream(data);

      pubKeyInfo.decode(istream);
    } catch(ASN1Exception e) {
      throw new IllegalArgumentException
        ("cannot decode key: "+e.getLocalizedMessage());
    }
    
    AlgorithmIdentifier algId = pubKeyInfo.getAlgorithm();

    // 1.2.840.10045.2.1 is the id-ecPublicKey OID, the same value encode writes.
    if(!algId.getOid().toString().equals("1.2.840.10045.2.1"))
      throw new IllegalArgumentException(algId.getAlgorithmName() + " not ECPublicKey.");

    Object curveNames[];
    // The algorithm parameters may come back as a bare OBJECT IDENTIFIER, which is wrapped in a
    // named-curve Parameters before conversion. Anything else is cast to Parameters, so any other
    // type raises ClassCastException.
    if(algId.getParameters() instanceof DerObjectIdentifier) {
      curveNames = ParametersArrayCodec.toArray(new Parameters(((DerObjectIdentifier) algId.getParameters()).toString()));
    } else {
      curveNames = ParametersArrayCodec.toArray((Parameters) algId.getParameters());
    }
    // Layout: slot 1 holds "ImplicitlyCA", the single entry, or "ECParameters", and slot 2 always
    // receives the key bytes. Extra entries therefore start at slot 3, so four entries make a
    // seven-slot array.
    if(curveNames == null || curveNames.length == 1) {
      initResult(3);
      if(curveNames == null) {
        result[1] = "ImplicitlyCA";
      } else {
        result[1] = curveNames[0];
      }
    } else {
      initResult(3+curveNames.length);
      result[1] = "ECParameters";

      int n = 3;
      for(int i = 0; i < curveNames.length; i++) {
        result[n] = curveNames[i];
        n++;
      }

    }
    result[2] = pubKeyInfo.getPrivateKey();
    ret = null;
  }
}
