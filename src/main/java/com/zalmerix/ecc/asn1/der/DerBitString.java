/*
 * Holds a BIT STRING body as raw bytes plus a separate pad-bit count, and passes itself to an
 * encoder or decoder, which does the byte-level work. Decoding fills both fields through
 * setContents and setPadBits, and encoding reads them back through getContents and getPadBits.
 */
package com.zalmerix.ecc.asn1.der;

/**
  Represents an ASN.1 BIT STRING.
*/
public class DerBitString extends DerPrimitive {



    private byte[] contents;



    private int padBits;



    /**
      Represents an ASN.1 empty BIT STRING.
    */
    public DerBitString()  {
        contents = new byte[0];
        padBits = 0;
    }



    /**
      Represents an ASN.1 BIT STRING.
      @param inbytes Initial contents, copied.
    */
    public DerBitString(byte[] inbytes)  {
        // A null argument leaves contents null, which the writer encodes as a zero-length body
        // with no pad-bit octet.
        if (inbytes == null)
            contents = null;
        else  {
            contents = new byte[inbytes.length];
            System.arraycopy(inbytes, 0, contents, 0, inbytes.length);
        }

        padBits = 0;
    }


    public byte typeTag()  {
        return BER_TAG_BITSTRING;
    }



    public void setPadBits(int value)  {
        padBits = value;
    }



    public int getPadBits()  {
        return padBits;
    }



    public void decode(DerDecoder decoder) throws ASN1Exception {
        decoder.readBitString(this);
    }



    public void encode(DerEncoder encoder) throws ASN1EncodingException    {
        encoder.writeBitString(this);
    }



    public byte[] getContents()  {
        return contents;
    }



    /**
     * Stores the array as given without copying, unlike the public constructor; the decoder passes
     * it a freshly allocated buffer.
     */
    void setContents(byte[] inbytes)  {
        contents = inbytes;
    }
}
