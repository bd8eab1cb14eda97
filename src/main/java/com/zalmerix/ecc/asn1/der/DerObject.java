package com.zalmerix.ecc.asn1.der;

/**
  This is the abstract base class that all ASN.1 types extend from.
*/
public abstract class DerObject  {



    private static int max_object_length = 65535;



    int explicitTag = 65535;



    byte tagValue;



    boolean hasTag = false;



    public DerObject()  {
    }



    /**
      Gets the object's tag.
      @return The object's tag.
    */
    public final byte tag()  {
        if (hasTag)
            return tagValue;
        else
            return typeTag();
    }



    /**
      Gets the object's type tag.
      @return The object's type tag.
    */
    public abstract byte typeTag();



    /**
      Sets the ASN.1 tag to the object.
      @param tag Tag to set.
    */
    public void setTag(byte tag)  {
        hasTag = true;
        tagValue = tag;
        explicitTag = 65535;
    }



    /**
      Sets the ASN.1 implicit tag.
      @param tag Implicit tag to set.
    */
    public void setImplicitTag(byte tag)  {
        setTag(tag);
    }



    /**
      Sets the ASN.1 explicit tag.
      @param tag Explicit tag to set.
    */
    public void setExplicitTag(int tag)  {
        explicitTag = tag;
    }



    /**
      Determines whether or not this is explicitly tagged.
      @return True if this is explicitly tagged, false if not.
    */
    public boolean explicitlyTagged()  {
        return explicitTag != 0xffff;
    }



    /**
      Encodes the value of this object using the given DerEncoder.
      @param encoder Encoder used to fetch the encoded value.
      @throws ASN1EncodingException
    */
    public abstract void encode(DerEncoder encoder) throws ASN1EncodingException;



    /**
      Returns a byte array containing the object's encoded value.
      @return An encoded byte array of the object.
    */
    public byte[] encode()  {
        DerOutputStream o;

        try {
            o = new DerOutputStream();
            encode(o);
            return o.toByteArray();
        }
        catch(ASN1EncodingException ez)  { }

        return null;
    }



    /**
      Reads the value of the object using the given DerDecoder.
      @param decoder Decoder used to get the information to set to this value.
      @throws ASN1Exception
    */
    public abstract void decode(DerDecoder decoder) throws ASN1Exception;



    /**
      Decodes a byte array information and sets its value to the object.
      @param data Encoded byte array input to be decoded.
      @throws ASN1Exception
    */
    public void decode(byte[] data) throws ASN1Exception  {
        decode(new DerInputStream(data));
    }



    /**
      Sets the max object encoded/decoded length.
      @param maxLength The maximum length for the object encoding.
    */
    public static synchronized void setMaxObjectLength(int maxLength) throws IllegalArgumentException  {
        if (maxLength > 0)
            max_object_length = maxLength;
        else
            throw new IllegalArgumentException("Maximum ASN.1 object length should be a positive number");
    }



    /**
      Gets the max object length.
      @return The maximum length for the object encoding.
    */
    public static synchronized int getMaxObjectLength()  {
        return max_object_length;
    }



  /**
    Bit mask for the constructed bit.
  */
  public static final int BER_TAG_CONSTRUCT_BIT = 0x20;



  /**
    ASN.1 Integer tag value.
  */
  public static final byte BER_TAG_INTEGER = 2;


  /**
    ASN.1 Bit String tag value.
  */
  public static final byte BER_TAG_BITSTRING = 3;


  /**
    ASN.1 Octet String tag value.
  */
  public static final byte BER_TAG_OCTETSTRING = 4;


  /**
    ASN.1 Null tag value.
  */
  public static final byte BER_TAG_NULL = 5;


  /**
    ASN.1 Object Identifier tag value.
  */
  public static final byte BER_TAG_OBJECT_IDENTIFIER = 6;


  /**
    ASN.1 Sequence tag value.
  */
  public static final byte BER_TAG_SEQUENCE = 16;



  /**
    Multiple bytes for tag value.
  */
  public static final int BER_MULTIBYTE_TAG = 0x1F;


  /**
    Mask for the 5 lower tag bits.
  */
  public static final int BER_TAG_MASK = 0x1F;
}
