package com.zalmerix.ecc.asn1.der;

/**
  This is the abstract base class for primitive ASN.1 types.
*/
public abstract class DerPrimitive extends DerObject  {



    /**
      Returns the contents of the object.
    */
    public abstract byte[] getContents();



    abstract void setContents(byte[] contents);
}
