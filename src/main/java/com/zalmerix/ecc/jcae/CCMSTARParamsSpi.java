/*
 * Implements the JCA AlgorithmParameters service for CCMSTAR parameters. It holds the nonce,
 * associated data and MAC length as plain fields, plus an encodingStyle of 0 (empty), 1 (nonce
 * only) or 2 (all three). Values come in from a CCMSTARParameterSpec or from DER bytes decoded by
 * CCMSTARParameter. They go out as a new CCMSTARParameterSpec or as DER bytes built by a new
 * CCMSTARParameter. The format string of the byte-based methods is ignored, and zeroize overwrites
 * the nonce and drops the other values, with finalize running it if it has not already run.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.ArrayCopy;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.security.spec.CCMSTARParameterSpec;

public class CCMSTARParamsSpi extends AlgorithmParametersSpi implements Zeroizeable
{
    private byte nonce[];
    private byte associatedData[];
    private int macLength;
    private int encodingStyle = 0;
    private boolean zeroized = false;
    public static final int EMPTY = 0;
    public static final int NO_AUTH = 1;
    public static final int AUTH = 2;
    /**
     * Looked up on first use by engineGetParameterSpec through loadClass and kept for later calls.
     */
    static Class paramSpecClass;


    public CCMSTARParamsSpi()
    {
        super();
    }

    public CCMSTARParamsSpi(byte nonce[])
    {
        super();
        this.nonce = ArrayCopy.copyBytes(nonce);
        this.encodingStyle = NO_AUTH;
    }

    /**
     * Full form (style 2); the nonce goes through ArrayCopy.copyBytes while the associated data
     * array is stored as given.
     */
    public CCMSTARParamsSpi(byte nonce[], byte associatedData[], int macLength)
    {
        super();
        this.nonce = ArrayCopy.copyBytes(nonce);
        this.associatedData = associatedData;
        this.macLength = macLength;
        this.encodingStyle = AUTH;
    }

    /**
     * Takes style and values from the spec: style 1 reads only the nonce, style 2 reads all three,
     * and style 0 or any other value throws InvalidParameterSpecException. Fields that are not
     * read keep whatever they held before.
     */
    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidParameterSpecException
    {
        if (algorithmparameterspec instanceof CCMSTARParameterSpec)
        {
            CCMSTARParameterSpec ccmstarparameterspec = (CCMSTARParameterSpec)algorithmparameterspec;
            encodingStyle = ccmstarparameterspec.getEncodingStyle();
            switch (encodingStyle)
            {
            case 0:
                throw new InvalidParameterSpecException("EMPTY parameter");
            case 1:
                nonce = ccmstarparameterspec.getNonce();
                break;
            case 2:
                nonce = ccmstarparameterspec.getNonce();
                associatedData = ccmstarparameterspec.getAssociatedData();
                macLength = ccmstarparameterspec.getMacLength();
                break;
            default:
                throw new InvalidParameterSpecException((new StringBuffer()).append("Unknown encoding style : ").append(encodingStyle).toString());
            }
            return;
        } else
        {
            throw new InvalidParameterSpecException("Invalid parameter spec");
        }
    }

    /**
     * Decodes through CCMSTARParameter, whose decodeContents selects style 1 or 2 from the leading
     * tag, then copies the decoded values out. An ASN1Exception is rethrown as IOException with
     * its message prefixed, giving for example "ASN1ParsingException : CCMSTAR Parameters :
     * Decoding failed" for an unexpected tag.
     */
    protected void engineInit(byte abyte0[])
        throws IOException
    {
        try
        {
            CCMSTARParameter ccmstarparameter = new CCMSTARParameter();
            ccmstarparameter.decode(abyte0);
            encodingStyle = ccmstarparameter.getEncodingStyle();
            switch (encodingStyle)
            {
            case 0:
                throw new IOException("EMPTY parameter");
            case 1:
                nonce = ccmstarparameter.getNonce();
                break;
            case 2:
                nonce = ccmstarparameter.getNonce();
                associatedData = ccmstarparameter.getAssociatedData();
                macLength = ccmstarparameter.getMacLength();
                break;
            default:
                throw new IOException((new StringBuffer()).append("Decoded parameter contains unknown encoding style : ").append(encodingStyle).toString());
            }
            return;
        }
        catch(ASN1Exception asn1exception)
        {
            throw new IOException((new StringBuffer()).append("ASN1ParsingException : ").append(asn1exception.getMessage()).toString());
        }
    }

    protected void engineInit(byte abyte0[], String s)
        throws IOException
    {
        // The format name is not used; this method decodes exactly as the one-argument form does.
        engineInit(abyte0);
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class class1)
        throws InvalidParameterSpecException
    {
        // Accepts class1 only when it is CCMSTARParameterSpec or a subclass; a null class1 is
        // rejected before the class lookup.
        if (class1 == null || !(paramSpecClass == null ? (paramSpecClass = loadClass("javax.security.spec.CCMSTARParameterSpec")) : paramSpecClass).isAssignableFrom(class1))
        {
            throw new InvalidParameterSpecException("Invalid parameter spec class");
        }
        switch (encodingStyle)
        {
        case 1:
            return new CCMSTARParameterSpec(nonce);

        case 2:
            return new CCMSTARParameterSpec(nonce, associatedData, macLength);
        }
        // Styles other than 1 and 2 produce a spec built with a null nonce.
        return new CCMSTARParameterSpec(((byte []) (null)));
    }

    protected byte[] engineGetEncoded()
        throws IOException
    {
        CCMSTARParameter ccmstarparameter;
        // Rebuilds a CCMSTARParameter in the stored style; for style 0 the empty object's
        // encodeContents throws ASN1EncodingException.
        if (encodingStyle == 1)
        {
            ccmstarparameter = new CCMSTARParameter(nonce);
        } else
        if (encodingStyle == 2)
        {
            ccmstarparameter = new CCMSTARParameter(nonce, associatedData, macLength);
        } else
        {
            ccmstarparameter = new CCMSTARParameter();
        }
        return ccmstarparameter.encode();
    }

    protected byte[] engineGetEncoded(String s)
        throws IOException
    {
        return engineGetEncoded();
    }

    /**
     * Lists the nonce, MAC length and associated data as text in that order, whatever the style.
     */
    protected String engineToString()
    {
        String s = new String();
        s = (new StringBuffer()).append(s).append("nonce: ").append(Conversion.OS2Hex(nonce, 2)).toString();
        s = (new StringBuffer()).append(s).append("\nMAC Length: ").append(macLength).toString();
        s = (new StringBuffer()).append(s).append("\nassociated data: ").append(Conversion.OS2Hex(associatedData, 2)).toString();
        return s;
    }

    public String toString()
    {
        return engineToString();
    }

    public boolean isZeroized()
    {
        return zeroized;
    }

    public boolean testZeroizationState()
    {
        return zeroized;
    }

    public boolean canReuse()
    {
        return false;
    }

    /**
     * Overwrites the nonce array in place with zeros, so any other holder of the same array sees
     * zeros too; the associated data is only dereferenced. Style becomes 1, so later calls treat
     * the object as nonce-only.
     */
    public void zeroize()
        throws FIPSException
    {
        if (nonce != null)
        {
            Arrays.fill(nonce, (byte)0);
        }
        associatedData = null;
        macLength = 0;
        encodingStyle = 1;
        zeroized = true;
    }

    protected void finalize()
        throws Throwable
    {
        super.finalize();
        if (!isZeroized())
        {
            zeroize();
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * ClassNotFoundException handling.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
