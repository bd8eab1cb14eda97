/*
 * Ties the SEQUENCE tag to the stream's sequence routines; subclasses supply decodeContents and
 * encodeContents, which those routines call to handle the children.
 */
package com.zalmerix.ecc.asn1.der;

/**
  This class represents the ASN.1 SEQUENCE.
*/
public abstract class DerSequence extends DerConstructed {



    public byte typeTag()  {
        return BER_TAG_SEQUENCE;
    }



    public void decode(DerDecoder decoder) throws ASN1Exception {
        decoder.readSequence(this);
    }



    public void encode(DerEncoder encoder) throws ASN1EncodingException    {
        encoder.writeSequence(this);
    }
}
