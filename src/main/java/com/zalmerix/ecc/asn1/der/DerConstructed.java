package com.zalmerix.ecc.asn1.der;

/**
  This is an abstract base class for all constructed objects.
*/
public abstract class DerConstructed extends DerObject  {



    public DerConstructed()  {
    }



    protected abstract void decodeContents(DerDecoder decoder) throws ASN1Exception;



    protected abstract void encodeContents(DerEncoder encoder) throws ASN1EncodingException;
}
