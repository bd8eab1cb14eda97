package com.zalmerix.ecc.rsa;

import java.io.Serializable;

/**
 * An exception thrown by RSA engine transforms.
 *
 */
public class RSAException extends Exception implements Serializable
{
    private static final long serialVersionUID = 4390584582664690220L;

    /**
     * Constructor.
     *
     * @param s             exception text explaining what went wrong.
     */
    public RSAException(String s)
    {
        super(s);
    }
}
