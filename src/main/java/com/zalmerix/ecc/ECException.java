package com.zalmerix.ecc;

public class ECException
    extends java.lang.Exception
    implements java.io.Serializable
{
   private static final long serialVersionUID = 3478178672286256409L;
   
    /**
     * Constructor
     */
    public ECException()
    {
        super();
    }

    /**
     *  Constructs an <code>ECException</code> exception with a detailed
     *  message.
     *
     */
    public ECException(String s)
    {
        super(s);
    }

}
