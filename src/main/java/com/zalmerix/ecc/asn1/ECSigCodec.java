/*
 * Converts ECDSA signatures between a raw buffer holding r then s and the DER SEQUENCE of two
 * INTEGERs. Results go into the inherited result array, tagged "ECDSA" in slot 0. encode halves
 * the input and writes the DER bytes to result[1]; decode parses the DER and puts r and s in
 * result[1] and result[2]. The nested EcSignatureValue does the SEQUENCE work and also serializes
 * itself by hand as two byte arrays.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInputStream;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerOutputStream;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.codec.ECCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A codec to encode/decode a X.509 encoded signature.
 *
 */
public class ECSigCodec extends ECCodec implements Serializable {
	private static final long serialVersionUID = 8706576367637098464L;

  public ECSigCodec() {
    super("X.509");
  }

  /**
   * @return positive integer indicating size of result
   */
  public int outputSize() {
    // Adds to the base size one slot for the DER bytes when encoding, or two slots for r and s
    // when decoding.
    int n = super.outputSize();
    if(mode == ENCODE) {
      n++;
    } else if(mode == DECODE) {
      n += 2;
    } else {
      throw new IllegalStateException
        ("not initialized.");
    }
    return n;
  }

  protected void initResult(int size) {
    super.initResult(size);
    result[0] = "ECDSA";
  }

  protected void encode() {
    initResult(outputSize());
    // Input must be r and s of equal length back to back. For example, doff 64 splits into two
    // 32-byte halves; an odd length can't be split.
    if(doff % 2 == 1)
      throw new IllegalArgumentException("wrong signature format.");      
    byte r[] = new byte[doff/2];
    byte s[] = new byte[doff/2];
    System.arraycopy(data, 0, r, 0, doff/2);
    System.arraycopy(data, doff/2, s, 0, doff/2);
        
    try {
      EcSignatureValue signatureValue = new EcSignatureValue(r, s);
      DerOutputStream ostream = new DerOutputStream();

      signatureValue.encode(ostream);
      result[1] = ostream.toByteArray();
    } catch(ASN1EncodingException e) {
      throw new IllegalArgumentException
        ("error encoding signature: "+e.getLocalizedMessage());
    }
  }

  protected void decode() {
    initResult(outputSize());
    try {
      byte[] data = new byte[doff];
      System.arraycopy(this.data, 0, data, 0, doff);
      EcSignatureValue signatureValue = new EcSignatureValue();
      DerInputStream istream = new DerInputStream(data);
      signatureValue.decode(istream);
      // Components are returned as the DER integer contents, with no padding or trimming to a
      // fixed width, so their lengths follow the encoding.
      result[1] = signatureValue.getComponent(0);
      result[2] = signatureValue.getComponent(1);
    } catch(ASN1Exception e) {
      throw new IllegalArgumentException
        ("error decoding signature: "+e.getLocalizedMessage());
    }
  }

  static class EcSignatureValue extends DerSequence implements Serializable {
	private static final long serialVersionUID = -5572568318884659986L;

	DerInteger rValue;
    DerInteger sValue;

    public EcSignatureValue() {
      rValue = new DerInteger();
      sValue = new DerInteger();
    }

    public EcSignatureValue(byte[] r, byte[] s) {
      rValue = new DerInteger(r);
      sValue = new DerInteger(s);
    }

    public byte[] getComponent(int i) {
      if(i == 0) {
        return rValue.getContents();
      } else {
        return sValue.getContents();
      }
    }

    public void decodeContents(DerDecoder dis) throws ASN1Exception {
      rValue.decode(dis);
      sValue.decode(dis);
    }

    public void encodeContents(DerEncoder dos)
      throws ASN1EncodingException {
      rValue.encode(dos);
      sValue.encode(dos);
    }

    /**
     * Writes r then s as plain byte arrays, writing null for a missing value; readObject must read
     * them back in this same order.
     */
    private void writeObject(ObjectOutputStream s)
	      throws IOException
	{
	  if(rValue == null)
	  {
		  s.writeObject((byte[])null);
	  }
	  else
	  {
		  s.writeObject(rValue.getContents());  
	  }
	  if(sValue == null)
	  {
		  s.writeObject((byte[])null);
	  }
	  else
	  {
		  s.writeObject(sValue.getContents());
	  }
	}

    private void readObject(ObjectInputStream s)
    throws IOException, 
    ClassNotFoundException
    {
      // Reads in the order writeObject used and rebuilds each DerInteger from its bytes, keeping a
      // null as a null field.
      byte[] r = (byte[])s.readObject();
      byte[] sv = (byte[])s.readObject();
      
      if(r == null)
      {
          rValue = null;
      }
      else
      {
          rValue = new DerInteger(r);
      }
      if(sv == null)
      {
          sValue = null;
      }
      else
      {
          sValue = new DerInteger(sv);
      }
    }

  }
}
