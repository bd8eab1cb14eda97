/*
 * Thrown when no implementation can be found for a requested type, for example by Repository when
 * no provider exists or no entry names the key.
 */
package com.zalmerix.ecc;

public class NoSuchECTypeException
    extends com.zalmerix.ecc.ECException
    implements java.io.Serializable
{
   private static final long serialVersionUID = -7638368560167893377L;
   
    public NoSuchECTypeException()
    {
        super();
    }

    /**
     *  Constructs an <code>NoSuchECTypeException</code> exception with a detailed
     *  message.
     *
     */
    public NoSuchECTypeException(String s)
    {
        super(s);
    }
   
}
