/*
 * Adds a PKCS#8 wrapper around the EC private key encoding of its parent codec. encode lets the
 * parent produce its bytes in result[1], then wraps them with the id-ecPublicKey OID and the
 * curve's Parameters. decode unwraps the PKCS#8 structure and puts the inner key bytes into the
 * shared data buffer. It then either builds the result itself or hands those bytes to the parent's
 * decode, depending on the algorithm OID.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerInputStream;
import com.zalmerix.ecc.asn1.der.DerOutputStream;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;

import java.io.Serializable;

/** A codec to encode/decode EC private keys to/from PKCS#8.
 *
 */
public class PKCSPrivKeyCodec extends ECPrivateKeyCodec implements Serializable {
    
	private static final long serialVersionUID = -7299497298423269372L;
    
  public PKCSPrivKeyCodec(){
    super("PKCS#8");
  }

  protected void encode() {
    super.encode();
    Parameters parameters = ParametersArrayCodec.toParameters(curve);
    try {
      PrivateKeyInfo privKey = new PrivateKeyInfo(new AlgorithmIdentifier(
        "1.2.840.10045.2.1", parameters), (byte[]) result[1]);
      DerOutputStream ostream = new DerOutputStream();

      privKey.encode(ostream);
      result[1] = ostream.toByteArray();
    } catch(ASN1Exception e) {
      throw new IllegalArgumentException
        ("cannot decode PrivateKey"+e.getLocalizedMessage());
    } catch(ASN1EncodingException e) {
      throw new IllegalArgumentException
        ("cannot encode key"+e.getLocalizedMessage());
    }
  }

  protected void decode() {
    byte data[] = new byte[doff];
    System.arraycopy(this.data, 0, data, 0, doff);
    PrivateKeyInfo privKeyInfo = new PrivateKeyInfo();
    try {
      DerInputStream istream = new DerInputStream(data);

      privKeyInfo.decode(istream);
    } catch(ASN1Exception e) {
      throw new IllegalArgumentException
        ("cannot decode key: "+e.getLocalizedMessage());
    }
    AlgorithmIdentifier algId = privKeyInfo.getAlgorithm();
    byte[] priv = privKeyInfo.getPrivateKey();
    // The inner bytes go into data, copied in place when the buffer is longer and replacing the
    // buffer otherwise. doff is then set to their length, so the parent decode sees only those
    // bytes.
    if(this.data.length > priv.length)
    {
	    System.arraycopy(priv, 0, this.data, 0, priv.length);
    }
    else
    {
    	this.data = priv;
    }
        this.doff = priv.length;
    // OID 1.3.132.2.0 gives a three-slot result with "ImplicitlyCA" and the raw inner bytes,
    // skipping the parent decode. id-ecPublicKey goes through the parent decode, and any other OID
    // throws.
    if(algId.getOid().toString().equals("1.3.132.2.0")) {
      initResult(3);

      result[1] = "ImplicitlyCA";
      result[2] = priv;
    } else if(algId.getOid().toString().equals("1.2.840.10045.2.1")) {
      super.decode();
    } else
      throw new IllegalArgumentException(algId.getAlgorithmName() + " not an ECPrivateKey.");
    // When the result reports implicit parameters, slot 1 is replaced by the parameters object
    // taken from the wrapper's algorithm identifier.
    if(result[1] != null && result[1] instanceof String && result[1].equals("ImplicitlyCA")) {
      result[1] = algId.getParameters();
    }
  }


}
