/*
 * Converts DSA signatures between a raw buffer holding r followed by s and the DER SEQUENCE of two
 * INTEGERs, in whichever direction the inherited mode selects. encode splits the input in half and
 * writes the DER bytes to result[1]. decode parses the DER and returns r and s in result[1] and
 * result[2], each fitted to 20 bytes. Both paths first size the shared result array through
 * outputSize and initDsaResult, which puts the tag "DSA" in slot 0. The nested DsaSignatureValue
 * does the actual SEQUENCE reading and writing.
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
import com.zalmerix.ecc.codec.CryptoCodec;

import java.io.Serializable;

/** A codec to encode/decode a DSA signature.
 *
 */
public class DSASigCodec extends CryptoCodec implements Serializable {
	private static final long serialVersionUID = 154427178518234167L;
    
  public DSASigCodec() {
    super("X.509 encoding");
  }
    
  /**
   * Result slots per mode: ENCODE needs the tag plus the DER bytes, and DECODE needs the tag, r
   * and s. Any other mode means the codec was not initialized, so it throws.
   */
  public int outputSize() {
    if(mode == ENCODE) {
      return 2;
    } else if(mode == DECODE) {
      return 3;
    } else {
      throw new IllegalStateException
        ("not initialized.");
    }
  }
    
  /**
   * Allocates a new array only when the length differs, so repeated runs in one mode reuse the
   * same array; slot 0 is reset to the tag either way.
   */
  protected void initDsaResult(int size) {
    if(result == null || result.length != size) {
      result = new Object[size];
    }
    result[0] = "DSA";
  }
    
  protected void encode() {
    initDsaResult(outputSize());
    // The first doff bytes of data must be r and s of equal length back to back. For example, doff
    // 40 gives r as bytes 0 to 19 and s as bytes 20 to 39; an odd length can't be split.
    if(doff % 2 == 1) {
      throw new IllegalArgumentException
        ("r and s not same length.");
    }
    byte r[] = new byte[doff/2];
    byte s[] = new byte[doff/2];
    System.arraycopy(data, 0, r, 0, r.length);
    System.arraycopy(data, 0+r.length, s, 0, s.length);
    try {
      DsaSignatureValue dsa = new DsaSignatureValue(r, s);

      DerOutputStream dos = new DerOutputStream();

      dsa.encode(dos);
      result[1] = dos.toByteArray();
    } catch(ASN1EncodingException e) {
      throw new IllegalArgumentException
        ("error encoding signature: "+e.getLocalizedMessage());
    }
  }
    
  protected void decode() {
    initDsaResult(outputSize());
    try {
      // Only the first doff bytes of the inherited buffer are input, so they are copied out before
      // parsing.
      byte[] data = new byte[doff];
      System.arraycopy(this.data, 0, data, 0, doff);
      DsaSignatureValue dsa = new DsaSignatureValue();
      DerInputStream dis = new DerInputStream(data);
      dsa.decode(dis);
      result[1] = dsa.getComponent(0);
      result[2] = dsa.getComponent(1);
    } catch(ASN1Exception e) {
      throw new IllegalArgumentException
        ("error decoding signature: "+e.getLocalizedMessage());
    }
  }

  static class DsaSignatureValue extends DerSequence {
    DerInteger rValue;
    DerInteger sValue;

    public DsaSignatureValue() {
      rValue = new DerInteger();
      sValue = new DerInteger();
    }

    public DsaSignatureValue(byte[] r, byte[] s) {
      rValue = new DerInteger(r);
      sValue = new DerInteger(s);
    }

    public byte[] getComponent(int i) {
      if(i == 0) {
        return normalizeTo20Bytes(rValue.getContents());
      } else {
        return normalizeTo20Bytes(sValue.getContents());
      }
    }

    /**
     * Fits a DER integer's contents to exactly 20 bytes. Twenty-one bytes with a leading zero drop
     * that byte, and fewer than 20 are left-padded with zeros (18 bytes get two leading zeros).
     * Anything else, meaning 20 bytes or more, is returned unchanged.
     */
    private byte[] normalizeTo20Bytes(byte[] in) {
      byte[] out = new byte[20];
      if(21 == in.length && 0 == in[0]) {
        System.arraycopy(in, 1, out, 0, 20);
      } else if(20 > in.length) {
        System.arraycopy(in, 0, out, (20-in.length), in.length);
      } else {
        out = in; // 20 bytes, or a q longer than 160 bits
      }
      return out;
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
  }
}
