/*
 * Raised by Mod.setParams for illegal parameters. Being an ECException, it is caught by
 * Factory.selectImpl, which drops that candidate and tries the next one.
 */
package com.zalmerix.ecc;

public class UnsupportedModException
    extends com.zalmerix.ecc.ECException
    implements java.io.Serializable
{
  private static final long serialVersionUID = -3516249245405050112L;
    /**
     * Constructor
     */
    public UnsupportedModException()
    {
        super();
    }

    /**
     *  Constructs an <code>UnsupportedModException</code> exception 
     *  with a detailed message.
     *
     */
    public UnsupportedModException(String s)
    {
        super(s);
    }

}
