package com.zalmerix.ecc.asn1.der;

import java.math.BigInteger;

/**
  Represents an ASN.1 INTEGER.
*/
public class DerInteger extends DerPrimitive {



    private BigInteger value;



    /**
      Represents an ASN.1 INTEGER with the value of 0.
    */
    public static final BigInteger ZERO = BigInteger.valueOf(0);



    /**
      Creates an empty ASN.1 INTEGER.
    */
    public DerInteger()  {
        value = null;
    }



    /**
      Creates an INTEGER with a specified value.
      @param value Value to initialize the object with.
    */
    public DerInteger(int value)  {
        this.value = BigInteger.valueOf(value);
    }



    /**
      Creates an INTEGER with a specified byte array.
      @param bytes Value to initialize the object with.
    */
    public DerInteger(byte[] bytes)  {
        value = new BigInteger(1, bytes);                
    }    
    
    
    
    /**
      Creates an INTEGER with a specified BigInteger.
      @param value Value to initialize the object with.
    */
    public DerInteger(BigInteger value)  {
        this.value = value;                
    }
    
    
    
    /**
      Gets the object's tag.
      @return The object's tag.
    */
    public byte typeTag()  {
        return BER_TAG_INTEGER;
    }

    

    /**
      Encodes the value of this object using the given DerEncoder.
      @param encoder Encoder used to fetch the encoded value.
      @throws ASN1EncodingException
    */
    public void encode(DerEncoder encoder) throws ASN1EncodingException    {
        encoder.writeInteger(this);
    }



    /**
      Reads the value of the object using the given DerDecoder.
      @param decoder Decoder used to get the information to set to this value.
      @throws ASN1Exception
    */
    public void decode(DerDecoder decoder) throws ASN1Exception    {
        decoder.readInteger(this);
    }



    /**
      Returns the object's contents in a byte array.
      @return A byte array representation of the object.
    */
    public byte[] getContents()  {
        if (value == null)  {
            byte[] a = new byte[1];
            a[0] = (byte)0;
            return a;
        }
        else
            return value.toByteArray();
    }



    /**
      Returns the value of the object stored as a BigInteger.
      @return The value of the BigInteger stored in the object.
    */
    public BigInteger getValue()  {
        if (value == null)
            return DerInteger.ZERO;
        else
            return value;
    }



    /**
      Sets the contents of the object.
      @param contents Value to be set to the object.
    */
    void setContents(byte[] contents)  {
        value = new BigInteger(contents);
    }
}
