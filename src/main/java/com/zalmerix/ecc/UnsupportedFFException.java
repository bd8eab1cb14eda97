/*
 * Raised by FF.setParams for illegal field parameters. Being an ECException, it is caught by
 * Factory.selectImpl, which then tries the next candidate implementation.
 */
package com.zalmerix.ecc;

public class UnsupportedFFException
    extends com.zalmerix.ecc.ECException
    implements java.io.Serializable
{
  private static final long serialVersionUID = -3229006251842327146L;
  
    /**
     * Constructor
     */
    public UnsupportedFFException()
    {
        super();
    }

    /**
     *  Constructs an <code>UnsupportedFFException</code> exception 
     *  with a detailed message.
     *
     */
    public UnsupportedFFException(String s)
    {
        super(s);
    }

}
