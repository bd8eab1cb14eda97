/*
 * Holds an initialisation vector for AlgorithmParameters. It accepts the vector as an
 * IvParameterSpec, a DER OCTET STRING, or raw bytes, and hands it back in the same forms. A null
 * format name means DER, "RAW" means the bare bytes, and any other name is refused with
 * IOException. Through Zeroizeable, zeroize overwrites the vector with zeros and sets a flag.
 * finalize calls zeroize if that has not already happened, so the bytes are cleared before the
 * object is collected.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerOctetString;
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

public class IVParamsSpi extends AlgorithmParametersSpi
    implements Zeroizeable
{

    public IVParamsSpi()
    {
        zeroized = false;
    }

    public IVParamsSpi(byte abyte0[])
    {
        zeroized = false;
        // The caller's array is copied, so later changes to it do not alter the stored vector.
        iv = ArrayCopy.copyBytes(abyte0);
    }

    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec)
        throws InvalidParameterSpecException
    {
        if(!(algorithmparameterspec instanceof IvParameterSpec))
        {
            throw new InvalidParameterSpecException("Invalid parameter spec");
        } else
        {
            iv = ((IvParameterSpec)algorithmparameterspec).getIV();
            return;
        }
    }

    protected void engineInit(byte abyte0[])
        throws IOException
    {
        try
        {
            DerOctetString deroctetstring = new DerOctetString();
            // The input must decode as a single DER OCTET STRING, and its contents become the
            // vector. An ASN1Exception is turned into IOException, the only checked exception this
            // method declares.
            deroctetstring.decode(abyte0);
            iv = deroctetstring.getContents();
        }
        catch(ASN1Exception asn1exception)
        {
            throw new IOException("ASN1ParsingException");
        }
    }

    protected void engineInit(byte abyte0[], String s)
        throws IOException
    {
        // A null format delegates to DER parsing, while "RAW" copies the bytes unparsed. The
        // comparison is case-sensitive, so "raw" falls to the IOException.
        if(s == null || s.equals("RAW"))
            if(s != null)
                iv = ArrayCopy.copyBytes(abyte0);
            else
                engineInit(abyte0);
        else
            throw new IOException("Invalid format");
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class class1)
        throws InvalidParameterSpecException
    {
        // A null class or any class that IvParameterSpec can be assigned to is accepted, such as
        // IvParameterSpec itself or AlgorithmParameterSpec. The Class object is looked up by name
        // once and cached in ivSpecClass. Each call wraps the current vector in a new
        // IvParameterSpec.
        if(class1 != null && !class1.isAssignableFrom(ivSpecClass != null ? ivSpecClass : (ivSpecClass = classForName("javax.crypto.spec.IvParameterSpec"))))
            throw new InvalidParameterSpecException("Invalid parameter spec");
        else
            return new IvParameterSpec(iv);
    }

    protected byte[] engineGetEncoded()
        throws IOException
    {
        // The output is the same DER OCTET STRING form that engineInit(byte[]) reads, so an encode
        // and decode round-trip gives back the vector.
        DerOctetString deroctetstring = new DerOctetString(iv);
        return deroctetstring.encode();
    }

    protected byte[] engineGetEncoded(String s)
        throws IOException
    {
        // Follows the same format rule as engineInit(byte[], String); "RAW" returns a copy, so
        // callers cannot change the stored vector.
        if(s == null || s.equals("RAW"))
            if(s != null)
                return ArrayCopy.copyBytes(iv);
            else
                return engineGetEncoded();
        else
            throw new IOException("Invalid format");
    }

    protected String engineToString()
    {
        // The vector is rendered as hex text after the "IV: " prefix.
        return (new StringBuffer()).append("IV: ").append(Conversion.OS2Hex(iv, 0)).toString();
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
        // Reports the same flag as isZeroized.
        return zeroized;
    }

    public boolean canReuse()
    {
        return false;
    }

    public void zeroize()
        throws FIPSException
    {
        // If no vector was ever set, iv is null and Arrays.fill throws NullPointerException before
        // the flag is set.
        Arrays.fill(iv, (byte)0);
        zeroized = true;
    }

    protected void finalize()
        throws Throwable
    {
        // The parent finalizer runs first; the vector is then cleared unless zeroize already ran.
        super.finalize();
        if(!isZeroized())
            zeroize();
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the lazy lookup in
     * engineGetParameterSpec needs no checked handling.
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

    private byte iv[];
    private boolean zeroized;
    /**
     * Filled on first use by engineGetParameterSpec; a repeated fill stores the same Class.
     */
    static Class ivSpecClass;
}
