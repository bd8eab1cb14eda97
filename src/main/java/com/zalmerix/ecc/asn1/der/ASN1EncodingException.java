package com.zalmerix.ecc.asn1.der;

import java.io.Serializable;

/**
  Reports errors during encoding.
*/

public class ASN1EncodingException extends Exception implements Serializable  {

    /**
      Global Version ID to ensure serialized object versions match
    */
    private static final long serialVersionUID = 3851608238774313350L;


    /**
      Constructs an exception object with no message.
    */
    public ASN1EncodingException()  {

    }


    /**
      Constructs an exception object with the given message.
      @param msg The given message.
    */
    public ASN1EncodingException(String msg)  {
        super(msg);
    }


    /**
      Returns the exception message.
      @return The exception message.
    */
    public String getLocalizedMessage()  {
        return getMessage();
    }
}
