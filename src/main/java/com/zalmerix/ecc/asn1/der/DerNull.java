/*
 * Represents NULL, whose body is always empty: getContents returns null, which the writer encodes
 * as the tag plus a zero length, and setContents ignores any bytes it is given.
 */
package com.zalmerix.ecc.asn1.der;

/**
  This class represents the ASN.1 NULL.
*/
public class DerNull extends DerPrimitive {



    public byte typeTag()  {
        return BER_TAG_NULL;
    }



    public void decode(DerDecoder decoder) throws ASN1Exception  {
        decoder.readNull(this);
    }



    public void encode(DerEncoder encoder) throws ASN1EncodingException  {
        encoder.writeNull(this);
    }



    public byte[] getContents()  {
        return null;
    }



    void setContents(byte[] contents)  {
        if (contents != null && contents.length > 0)  {
        }
    }
}
