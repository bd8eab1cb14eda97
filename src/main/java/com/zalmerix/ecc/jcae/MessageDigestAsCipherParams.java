/*
 * An AlgorithmParametersSpi that keeps one MessageDigestAsCipherParameterSpec. It is set either
 * from a spec, which is copied, or from a DER encoding, and is handed back as a copy or as its
 * encoding. Format names are ignored in both directions. Every getter throws IllegalStateException
 * until an engineInit has succeeded.
 */
package com.zalmerix.ecc.jcae;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class MessageDigestAsCipherParams extends AlgorithmParametersSpi
{

    public MessageDigestAsCipherParams()
    {
    }

    protected byte[] engineGetEncoded()
        throws IOException
    {
        if(spec != null)
            return spec.getEncoded();
        else
            throw new IllegalStateException("Not initialised");
    }

    protected byte[] engineGetEncoded(String s)
        throws IOException
    {
        // The format name is ignored; every format yields the same DER encoding.
        return engineGetEncoded();
    }

    @SuppressWarnings("unchecked")
	protected AlgorithmParameterSpec engineGetParameterSpec(Class class1)
        throws InvalidParameterSpecException
    {
        // Unlike IVParamsSpi, a null class is refused. The requested class must be
        // MessageDigestAsCipherParameterSpec or one of its supertypes, such as
        // AlgorithmParameterSpec. The Class object is cached in specClass after the first lookup.
        if(class1 == null || !class1.isAssignableFrom(((specClass == null) ? (specClass = classForName("com.zalmerix.ecc.jcae.MessageDigestAsCipherParameterSpec")) : specClass)))
            throw new InvalidParameterSpecException((new StringBuffer()).append("Cannot use ").append(class1).toString());
        if(spec != null)
            return new MessageDigestAsCipherParameterSpec(spec);
        else
            throw new IllegalStateException("Not initialized");
    }

    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidParameterSpecException
    {
        if(algorithmparameterspec instanceof MessageDigestAsCipherParameterSpec)
            spec = new MessageDigestAsCipherParameterSpec((MessageDigestAsCipherParameterSpec)algorithmparameterspec);
        else
            throw new InvalidParameterSpecException("Not an instance of MessageDigestAsCipherParameterSpec");
    }

    protected void engineInit(byte abyte0[], String s)
        throws IOException
    {
        // The format name is ignored, and the bytes are parsed as the same DER encoding.
        engineInit(abyte0);
    }

    protected void engineInit(byte abyte0[])
        throws IOException
    {
        try
        {
            spec = new MessageDigestAsCipherParameterSpec(abyte0);
            // getOid forces an immediate decode, so a malformed encoding fails here instead of at
            // a later getter.
            spec.getOid();
        }
        catch(Throwable throwable)
        {
            // Any failure clears spec, even one set by an earlier successful init, so the object
            // is left uninitialised.
            spec = null;
            throw new IOException(throwable.getMessage());
        }
    }

    protected String engineToString()
    {
        // Before initialisation the text "null" is returned instead of throwing.
        if(spec == null)
            return "null";
        else
            return spec.toString();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so the lazy specClass lookup needs
     * no checked handling.
     */
    static Class classForName(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    private MessageDigestAsCipherParameterSpec spec;
    static Class specClass;
}
