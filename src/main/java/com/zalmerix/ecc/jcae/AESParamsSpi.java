/*
 * Supplies JCA AlgorithmParameters for AES by keeping an IV, a bit count (blockLen) and an
 * encodingStyle that uses the same IV_ONLY, EMPTY and COMPLETE values as AESParameter. Parameters
 * come in as an AESParameterSpec, as an IvParameterSpec, or as DER bytes that AESParameter
 * decodes. They go out again as one of those specs, or as DER bytes encoded by a newly built
 * AESParameter. encodingStyle decides which fields are meaningful and which spec or DER shape is
 * produced. zeroize clears the IV in place and drops back to EMPTY.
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

import javax.crypto.spec.IvParameterSpec;
import javax.security.spec.AESParameterSpec;

public class AESParamsSpi extends AlgorithmParametersSpi
    implements Zeroizeable
{

    public AESParamsSpi()
    {
        encodingStyle = 0;
        zeroized = false;
    }

    /**
     * Starts in IV_ONLY style even though a bit count is supplied, so engineGetEncoded writes only
     * the IV unless a later init changes the style.
     */
    public AESParamsSpi(int i, byte abyte0[])
    {
        encodingStyle = 0;
        zeroized = false;
        iv = ArrayCopy.copyBytes(abyte0);
        blockLen = i;
    }

    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidParameterSpecException
    {
        if(algorithmparameterspec instanceof AESParameterSpec)
        {
            AESParameterSpec aesparameterspec = (AESParameterSpec)algorithmparameterspec;
            // The spec's style is taken as it is; for EMPTY neither iv nor blockLen is touched, so
            // any earlier values remain.
            encodingStyle = aesparameterspec.getEncodingStyle();
            switch(encodingStyle)
            {
            case 0:
                iv = aesparameterspec.getIV();
                break;

            case 1:
                break;

            case 2:
                iv = aesparameterspec.getIV();
                blockLen = aesparameterspec.getblockLen();
                break;

            default:
                throw new InvalidParameterSpecException((new StringBuffer()).append("Unknown encoding style : ").append(encodingStyle).toString());
            }
        } else
        if(algorithmparameterspec instanceof IvParameterSpec)
        {
            // A plain IvParameterSpec always gives IV_ONLY and leaves blockLen as it was.
            iv = ((IvParameterSpec)algorithmparameterspec).getIV();
            encodingStyle = 0;
        } else
        {
            throw new InvalidParameterSpecException("Invalid parameter spec");
        }
    }

    protected void engineInit(byte abyte0[])
        throws IOException
    {
        try
        {
            AESParameter aesparameter = new AESParameter();
            // Decoding picks the style from the first tag: a SEQUENCE gives COMPLETE, an OCTET
            // STRING gives IV_ONLY and a NULL gives EMPTY.
            aesparameter.decode(abyte0);
            encodingStyle = aesparameter.getEncodingStyle();
            switch(encodingStyle)
            {
            case 0:
                iv = aesparameter.getIV();
                break;

            case 1:
                break;

            case 2:
                iv = aesparameter.getIV();
                blockLen = aesparameter.getNumBits();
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
        // The format name is ignored, and every format is read as DER.
        engineInit(abyte0);
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class class1)
        throws InvalidParameterSpecException
    {
        // The Class objects are looked up by name once and cached in the static fields. A request
        // for AESParameterSpec or a subtype is checked first.
        if(class1 != null && (aesParameterSpecClass != null ? aesParameterSpecClass : (aesParameterSpecClass = loadClass("javax.security.spec.AESParameterSpec"))).isAssignableFrom(class1))
        {
            switch(encodingStyle)
            {
            case 0:
                return new AESParameterSpec(iv);

            case 2:
                return new AESParameterSpec(blockLen, iv);
            }
            return new AESParameterSpec();
        }
        // Any style can be returned as an IvParameterSpec, built from whatever iv holds, as long
        // as an IV is present.
        if(class1 != null && (ivParameterSpecClass != null ? ivParameterSpecClass : (ivParameterSpecClass = loadClass("javax.crypto.spec.IvParameterSpec"))).isAssignableFrom(class1))
        {
            if(iv == null)
                throw new InvalidParameterSpecException("No IV available");
            return new IvParameterSpec(iv);
        } else
            throw new InvalidParameterSpecException("Invalid parameter spec class");
    }

    protected byte[] engineGetEncoded()
        throws IOException
    {
        AESParameter aesparameter;
        // For example, style COMPLETE with blockLen 128 encodes as a SEQUENCE of the IV and 128,
        // IV_ONLY encodes as the bare OCTET STRING, and EMPTY encodes as a NULL.
        if(encodingStyle == 2)
            aesparameter = new AESParameter(iv, blockLen);
        else
        if(encodingStyle == 0)
            aesparameter = new AESParameter(iv);
        else
            aesparameter = new AESParameter();
        return aesparameter.encode();
    }

    protected byte[] engineGetEncoded(String s)
        throws IOException
    {
        return engineGetEncoded();
    }

    protected String engineToString()
    {
        return (new StringBuffer()).append("iv: ").append(Conversion.OS2Hex(iv, 2)).append("\nblockLen: ").append(blockLen).toString();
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
     * Overwrites the IV array with zeros in place, so any other holder of that same array also
     * sees the zeros, and then resets to EMPTY.
     */
    public void zeroize()
        throws FIPSException
    {
        if(iv != null)
            Arrays.fill(iv, (byte)0);
        blockLen = 0;
        encodingStyle = 1;
        zeroized = true;
    }

    protected void finalize()
        throws Throwable
    {
        super.finalize();
        if(!isZeroized())
            zeroize();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lazy lookups
     * that call this method need no try block.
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

    public static final int IV_ONLY = 0;
    public static final int EMPTY = 1;
    public static final int COMPLETE = 2;
    private int encodingStyle;
    private boolean zeroized;
    private byte iv[];
    private int blockLen;
    static Class aesParameterSpecClass;
    static Class ivParameterSpecClass;
}
