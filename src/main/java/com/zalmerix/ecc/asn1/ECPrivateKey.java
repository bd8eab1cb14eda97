/*
 * Holds an EC private key as a DER SEQUENCE of version, key octets, optional [0] parameters and
 * optional [1] public key bits, and reads or writes it field by field. Decoding resets both
 * optional fields to null and fills each only when the next tag matches, so a null field after
 * decode means the element was absent. Encoding writes each optional only when it is non-null, and
 * always under an explicit context tag. As a result, parameters that were read untagged are
 * written back tagged.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerBitString;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;

/** A representation of the ASN.1 ECPrivateKey structure.
 *
 *<pre>
 *  ECPrivateKey ::= SEQUENCE {
 *    version     INTEGER,
 *    privateKey  OCTET STRING,
 *    parameters  [0] Parameters OPTIONAL,
 *    publicKey   [1] BIT STRING OPTIONAL
 *  }
 *</pre>
 */
public class ECPrivateKey extends DerSequence {
  DerInteger        version;
  DerOctetString    privateKey;
  Parameters        parameters;
  DerBitString      publicKey;

  public ECPrivateKey() {
    this.version         = new DerInteger();
    this.privateKey      = new DerOctetString();
    this.parameters      = new Parameters();
    publicKey     = new DerBitString();
  }

  public ECPrivateKey(int version, byte[] privateKey,
                      Parameters parameters, byte[] publicKey) {
    this.version = new DerInteger( version);
    this.privateKey = new DerOctetString( privateKey);
    this.parameters = parameters;
    // A null or empty public key means the optional element is left out of the encoding.
    if((publicKey == null) || (publicKey.length == 0)) {
      this.publicKey       = null;
    } else {
      this.publicKey = new DerBitString(publicKey);
    }
  }

  public Parameters  getParameters(){ return this.parameters;}
  public DerOctetString getPrivateKey(){ return this.privateKey;}

  public void decodeContents(DerDecoder dis) throws ASN1Exception {
    version.decode(dis);
    privateKey.decode(dis);
    parameters = null;
    publicKey = null;

    // optional parameters, either tagged [0] or untagged
    if( !dis.atEnd()) {
      int peek = dis.peekTag();

      // A peeked tag with bits set above the low seven is read as a context tag, with its number
      // in the low seven bits. Only number 0 is taken as parameters; any other number falls
      // through to the public-key check below.
      if( (peek & ~0x7f)!=0) {
        int tagId= (peek & 0x7f);

        if( tagId==0) {
          parameters=new Parameters();
          // -128 is the byte 0x80, the context-specific tag [0], the same tag encodeContents sets.
          parameters.setExplicitTag( (byte) -128);
          parameters.decode( dis);
        }
      } else {
        // an untagged BIT STRING is not a parameters value
        if(peek!= 3) {
          // Any other untagged element is decoded as a bare Parameters choice, which throws
          // ASN1Exception if its tag is not one of the choice's three.
          parameters= new Parameters();
          parameters.decode( dis);
        }
      }
    }

    // optional public key tagged [1]
    if( !dis.atEnd()) {
      int peek= dis.peekTag();

      if( (peek & ~0x7f)!=0) {
        int tagId= (peek & 0x7f);

        if( tagId==1) {
          publicKey = new DerBitString();
          // -127 is the byte 0x81, the context-specific tag [1], matching encodeContents.
          publicKey.setExplicitTag( (byte) -127);
          publicKey.decode( dis);
        }
      }
    }
  }

  public void encodeContents(DerEncoder dos)
    throws ASN1EncodingException{
    version.encode(dos);
    privateKey.encode(dos);
    if( parameters!=null) {
      parameters.setExplicitTag( (byte) -128);
      parameters.encode( dos);
    }
    if( publicKey != null) {
      publicKey.setExplicitTag( (byte) -127);
      publicKey.encode(dos);
    }
  }
}
