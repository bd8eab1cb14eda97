package com.zalmerix.ecc.asn1.der;

/**
  Represents an ASN.1 OCTET STRING.
*/
public class DerOctetString extends DerPrimitive {



    private byte[] contents;



    private int expectedLength = 0;



    /**
      Creates an empty ASN.1 OCTET STRING.
    */
    public DerOctetString()  {
        contents = null;
    }



    /**
      Creates an ASN.1 OCTET STRING with an expected length of the its contents (used for decoding).
      @param len Expected length of the contents.
    */
    public DerOctetString(int len)  {
        contents = null;
        expectedLength = len;
    }



    /**
      Creates an ASN.1 OCTET STRING with a starting byte array.
      @param contents An array with the initial contents.
    */
    public DerOctetString(byte[] contents)  {
        this.contents = new byte[contents.length];
        System.arraycopy(contents, 0, this.contents, 0, contents.length);
    }



    public byte typeTag()  {
        return BER_TAG_OCTETSTRING;
    }



    public void decode(DerDecoder decoder) throws ASN1Exception {
        decoder.readOctetString(this);

        if (expectedLength != 0 && contents != null && contents.length != expectedLength)
            throw new ASN1Exception("ASN.1: OCTET STRING length " + contents.length + " does not match expected length " + expectedLength);
    }



    public void encode(DerEncoder encoder) throws ASN1EncodingException {
        encoder.writeOctetString(this);
    }



    /**
      Returns the length of the octet string.
      @return The length of the octet string.
    */
    public int length()  {
        if (contents == null)
            return 0;
        else
            return contents.length;
    }



    /**
      Gets the contents of the OCTET STRING.
      @return The contents of the OCTET STRING.
    */
    public byte[] getContents()  {
        return contents;
    }



    /**
      Sets the contents of the OCTTED STRING.
      @param buffer The new contents to be set to the OCTET STRING.
    */
    public void setContents(byte[] buffer)  {
        contents = buffer;
    }
}
