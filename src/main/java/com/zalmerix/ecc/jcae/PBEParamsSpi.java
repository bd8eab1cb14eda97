/*
 * AlgorithmParameters for PKCS#5 v1 (PBES1): an 8-byte salt and an iteration count, given as a
 * PBEParameterSpec or as the DER PBEParameter SEQUENCE. PBES2ParamsSpi builds on it and replaces
 * the spec and the encoding with its own.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.pkcs.pkcs5.Pbkdf1Params;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.ArrayCopy;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.spec.PBEParameterSpec;

/**
 * The salt and count sit in protected fields so that subclasses can read and set them; the
 * zeroization state is private, and only zeroize changes it.
 */
public class PBEParamsSpi extends AlgorithmParametersSpi
    implements Zeroizeable
{
    protected byte[] salt;
    protected int iterationCount;
    /**
     * Only zeroize sets this, and nothing clears it, so a later engineInit refills salt and count
     * while isZeroized still reports true.
     */
    private boolean zeroized;

    public PBEParamsSpi()
    {
    }

    public PBEParamsSpi( byte[] salt, int iterationCount )
    {
        this.salt = ArrayCopy.copyBytes( salt );
        this.iterationCount = iterationCount;
    }

    protected void engineInit( AlgorithmParameterSpec params ) throws InvalidParameterSpecException
    {
        // A null spec also fails this test, so init with null throws instead of leaving the fields
        // unset.
        if( ! (params instanceof PBEParameterSpec) )
        {
            throw new InvalidParameterSpecException( "Invalid parameter spec" );
        }
        salt = ((PBEParameterSpec)params).getSalt();
        iterationCount = ((PBEParameterSpec)params).getIterationCount();
    }

    protected void engineInit( byte[] encoded ) throws IOException
    {
        try
        {
            // A new decoder is made on each call, and salt and count are assigned only after
            // decode succeeds, so a bad encoding leaves the previous values in place.
            Pbkdf1Params params = new Pbkdf1Params();
            params.decode( encoded );
            salt = params.getSalt();
            iterationCount = params.getIterationCount();
        }
        catch( ASN1Exception ex )
        {
            // The ASN1Exception and its message are dropped; callers see only this fixed text.
            throw new IOException( "ASN1ParsingException" );
        }
    }

    /**
     * A null format or "ASN.1" means DER; subclasses decode through their own engineInit(byte[]).
     */
    protected void engineInit( byte[] encoded, String format ) throws IOException
    {
        // The format name is compared without regard to case, so asn.1 is accepted as well.
        if( format != null && !format.equalsIgnoreCase( "ASN.1" ) )
        {
            throw new IOException( "Invalid format" );
        }
        engineInit( encoded );
    }

    protected AlgorithmParameterSpec engineGetParameterSpec( Class paramSpecClass )
        throws InvalidParameterSpecException
    {
        // isAssignableFrom lets any supertype through: a request for AlgorithmParameterSpec.class
        // passes, as does null, and both get a PBEParameterSpec.
        if( paramSpecClass != null && !paramSpecClass.isAssignableFrom( PBEParameterSpec.class ) )
        {
            throw new InvalidParameterSpecException( "Invalid parameter spec class" );
        }
        return new PBEParameterSpec( salt, iterationCount );
    }

    protected byte[] engineGetEncoded() throws IOException
    {
        byte[] encoded = new Pbkdf1Params( salt, iterationCount ).encode();
        // A null result from the encoder is turned into an IOException instead of being returned.
        if( encoded == null )
        {
            throw new IOException( "Cannot encode PBE parameters" );
        }
        return encoded;
    }

    protected byte[] engineGetEncoded( String format ) throws IOException
    {
        if( format != null && !format.equalsIgnoreCase( "ASN.1" ) )
        {
            throw new IOException( "Invalid format" );
        }
        return engineGetEncoded();
    }

    protected String engineToString()
    {
        return new StringBuffer()
           .append( "salt :" )
           .append( Conversion.OS2Hex( salt, 2 ) )
           .append( "\niteration count :" )
           .append( iterationCount )
           .toString();
    }

    public boolean isZeroized()
    {
        return zeroized;
    }

    /**
     * Returns the same flag as isZeroized; salt and count are not checked again.
     */
    public boolean testZeroizationState()
    {
        return zeroized;
    }

    /**
     * Reports false whatever the zeroization state.
     */
    public boolean canReuse()
    {
        return false;
    }

    public void zeroize() throws FIPSException
    {
        // The salt array is overwritten in place, so every holder of that same array sees the
        // zeros; a null salt, before any init, is skipped.
        if( salt != null )
        {
            Arrays.fill( salt, (byte)0 );
        }
        iterationCount = 0;
        // The fields are not set to null, so the object keeps a zeroed salt of the same length and
        // a count of 0.
        zeroized = true;
    }
}
