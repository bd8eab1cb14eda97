package com.zalmerix.ecc.asn1.der;

/**
  This interface provides methods to decode different ASN.1 objects.
  A Decoder can read the next ASN.1 object and check what type it is.
*/
public interface DerDecoder  {



    /**
      Get the next object's tag.
      @return byte value that represents the tag.
    */
    int peekTag();



    /**
      Read an ASN.1 BitString.
      @param bitstring The data to be decoded.
      @throws ASN1Exception
    */
    void readBitString(DerBitString bitstring) throws ASN1Exception;



    /**
      Read an ASN.1 Integer.
      @param integer The data to be decoded.
      @throws ASN1Exception
    */
    void readInteger(DerInteger integer) throws ASN1Exception;



    /**
      Read an ASN.1 Null value.
      @param n The data to be decoded.
      @throws ASN1Exception
    */
    void readNull(DerNull n) throws ASN1Exception;



    /**
      Read an ASN.1 Octet String.
      @param octetstring The data to be decoded.
      @throws ASN1Exception
    */
    void readOctetString(DerOctetString octetstring) throws ASN1Exception;



    /**
      Read an ASN.1 Object Identifier.
      @param id The data to be decoded.
      @throws ASN1Exception
    */
    void readObjectIdentifier(DerObjectIdentifier id) throws ASN1Exception;



    /**
      Read an ASN.1 Explicit Tag.
      @param tagged The data to be decoded.
      @throws ASN1Exception
    */
    void readTagged(DerTagged tagged) throws ASN1Exception;



    /**
      Read an ASN.1 Sequence.
      @param sequence The data to be decoded.
      @throws ASN1Exception
    */
    void readSequence(DerSequence sequence) throws ASN1Exception;



    /**
      How many bytes are available to be read.
    */
    public int available();



    /**
      Have we reached the end of the encoded data?
    */
    public boolean atEnd();



}
