package com.zalmerix.ecc.asn1.der;

import java.io.Serializable;

/**
  Reports parsing errors during decoding.
*/
public class ASN1Exception extends java.lang.Exception implements Serializable  {



    /**
      Global Version ID to ensure serialized object versions match
    */
    private static final long serialVersionUID = 4911570640441572244L;



    /**
      Constructs an exception object with no message.
    */
    public ASN1Exception()  {
    }



    /**
      Constructs an exception object with the given message.
      @param msg The given message.
    */
    public ASN1Exception(String msg)  {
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
