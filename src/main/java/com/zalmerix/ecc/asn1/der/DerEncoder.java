package com.zalmerix.ecc.asn1.der;

/**
  This interface provides methods to encode different ASN.1 objects.
*/
public interface DerEncoder  {



    /**
      Encodes the ASN.1 BitString.
      @param bitstring The data to be encoded.
      @throws ASN1EncodingException
    */
    void writeBitString(DerBitString bitstring) throws ASN1EncodingException;



    /**
      Encodes the ASN.1 Explicit Tag.
      @param tagged The data to be encoded.
      @throws ASN1EncodingException
    */
    void writeTagged(DerTagged tagged) throws ASN1EncodingException;



    /**
      Encodes the ASN.1 Integer.
      @param integer The data to be encoded.
      @throws ASN1EncodingException
    */
    void writeInteger(DerInteger integer) throws ASN1EncodingException;



    /**
      Encodes the ASN.1 Null value.
      @param n The data to be encoded.
      @throws ASN1EncodingException
    */
    void writeNull(DerNull n) throws ASN1EncodingException;



    /**
      Encodes the ASN.1 Octet String.
      @param octetstring The data to be encoded.
      @throws ASN1EncodingException
    */
    void writeOctetString(DerOctetString octetstring) throws ASN1EncodingException;



    /**
      Encodes the ASN.1 Object Identifier.
      @param id The data to be encoded.
      @throws ASN1EncodingException
    */
    void writeObjectIdentifier(DerObjectIdentifier id) throws ASN1EncodingException;



    /**
      Encodes the ASN.1 Sequence.
      @param sequence The data to be encoded.
      @throws ASN1EncodingException
    */
    void writeSequence(DerSequence sequence) throws ASN1EncodingException;
}
