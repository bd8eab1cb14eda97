package com.zalmerix.ecc.asn1.der;

/**
  This is an abstract class that should be extended to make other
  ASN.1 objects explicitly tagged.
*/
public abstract class DerTagged extends DerConstructed {



    public DerTagged()  {
    }



    public void decode(DerDecoder decoder) throws ASN1Exception  {
        decoder.readTagged(this);
    }



    public void encode(DerEncoder encoder) throws ASN1EncodingException  {
        encoder.writeTagged(this);
    }
}
