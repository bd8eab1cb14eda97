/*
 * Holds PBES2 password-based encryption parameters and converts them between a PBES2ParameterSpec
 * and a DER encoding built by PbeParams. The parameters are the salt, iteration count, IV, key
 * length, an optional cipher parameter spec and a combined algorithm name. They come in through
 * either engineInit overload, from a spec or from encoded bytes, and go out through
 * engineGetParameterSpec or engineGetEncoded; all four share the same instance fields, with salt
 * and iterationCount inherited from PBEParamsSpi. The constructor fixes the algorithm name unless
 * the no-argument constructor was used, in which case a spec-based engineInit may replace it. Each
 * nested class only passes one fixed name to the one-argument constructor.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.pkcs.pkcs5.PbeParams;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.spec.PBES2ParameterSpec;
import com.zalmerix.ecc.util.ArrayCopy;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * Provides the algorithm paramaters class for PBES2.
 */
public class PBES2ParamsSpi extends PBEParamsSpi implements Zeroizeable
{

    /**
     * Raw IV, used when no cipherParamSpec supplies one; zeroize overwrites it with zeros.
     */
    private byte[] iv;
    /**
     * Combined name of the form PBEWithHmac<digest>And<cipher>; engineGetEncoded splits it back
     * into the two parts and fails if either part is missing.
     */
    private String algorithm;
    /**
     * Passed through unchanged from spec or encoding to spec or encoding; this class never checks
     * its range.
     */
    private int keyLength;
    /**
     * Optional cipher parameters; when set, this is used instead of iv in engineGetParameterSpec
     * and is the first IV source in engineGetEncoded.
     */
    private AlgorithmParameterSpec cipherParamSpec;
    /**
     * Copied from the spec in engineInit(spec) or read from a system property in
     * engineInit(encoded), and returned in every PBES2ParameterSpec built here; nothing in this
     * class otherwise branches on it.
     */
    private boolean zeroBasedBugEnabled;
    /**
     * True only after the no-argument constructor; it is what lets engineInit(spec) take the
     * algorithm name from the spec.
     */
    private boolean algorithmUnset;
    /**
     * Fallback that engineInit(spec) uses when the spec's algorithm is null or empty.
     */
    private String defaultAlgorithm;

    /**
     * Uses the default name from PBES2CipherSpi; algorithmUnset must be set after the delegation
     * because the delegated constructor sets it to false.
     */
    public PBES2ParamsSpi()
    {
        this( PBES2CipherSpi.getDefaultAlgorithm() );
        algorithmUnset = true;
    }

    /**
     * Sets only the algorithm fields; the PBE values arrive later through one of the engineInit
     * methods.
     */
    public PBES2ParamsSpi( String algorithm )
    {
        this.algorithm = algorithm;
        defaultAlgorithm = this.algorithm;
        algorithmUnset = false;
    }

    /**
     * Constructs PBES2 parameter wrapper.
     */
    public PBES2ParamsSpi( 
        String algorithm, 
        byte[] salt, 
        int iterationCount, 
        byte[] iv 
        )
    {
        // algorithmUnset keeps its default of false here, so a later engineInit(spec) keeps the
        // algorithm given to this constructor.
        super( salt, iterationCount );
        this.iv = ArrayCopy.copyBytes( iv );

        this.algorithm = algorithm;
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(
        Class paramSpecClass
        ) throws InvalidParameterSpecException
    {
        // A null class is accepted. Any other requested class must be PBES2ParameterSpec or one of
        // its supertypes, such as AlgorithmParameterSpec, because isAssignableFrom is called on
        // the requested class. The Class object is looked up on first use and then reused from the
        // static field.
        if( paramSpecClass != null && 
            !paramSpecClass.isAssignableFrom( 
                (pbes2ParameterSpecClass != null)
                    ? pbes2ParameterSpecClass
                    : (pbes2ParameterSpecClass = 
                       classForName( "com.zalmerix.ecc.spec.PBES2ParameterSpec" ))
                   ) )
        {
            throw new InvalidParameterSpecException( "Invalid parameter spec class" );
        }

        PBES2ParameterSpec ps =  null;
        // Two constructor forms: with a cipher spec, the IV travels inside that spec; otherwise
        // the raw iv array is passed.
        if( cipherParamSpec != null )
        {
            ps = new PBES2ParameterSpec(
	        salt, iterationCount, keyLength,
		cipherParamSpec, algorithm, zeroBasedBugEnabled );
        }
        else
        {
            ps = new PBES2ParameterSpec(
	        salt, iterationCount, keyLength,
		iv, algorithm, zeroBasedBugEnabled );
        }

        return ps;
    }

    protected void engineInit( AlgorithmParameterSpec params ) throws InvalidParameterSpecException
    {
        // Also rejects null, since instanceof is false for null.
        if( ! (params instanceof PBES2ParameterSpec) )
        {
            throw new InvalidParameterSpecException( "Invalid parameter spec" );
        }

        PBES2ParameterSpec pps = (PBES2ParameterSpec)params;

        // Every value is replaced, even with null, so nothing from an earlier init survives.
        this.salt = pps.getSalt();
        this.iterationCount = pps.getIterationCount();
        this.iv = pps.getIV();
        this.keyLength = pps.getKeyLength();
        this.cipherParamSpec = pps.getCipherAlgorithmParameterSpec();
        this.zeroBasedBugEnabled = pps.isZeroBasedBugEnabled();

        // Only instances built with the no-argument constructor take the algorithm from the spec;
        // named instances keep their own name and ignore the spec's algorithm.
        if( algorithmUnset )
        {
            algorithm = pps.getAlgorithm();

            // A null or empty name falls back to the default captured at construction.
            if( algorithm == null || "".equals(algorithm) )
            {
                algorithm = defaultAlgorithm;
            }
            else
            {
                // A non-empty name must parse into both a digest part and a cipher part, or the
                // spec is rejected.
                String names[] = PBES2CipherSpi.parseAlgorithmName( algorithm );

                if( names == null ||
                    names[0] == null ||
                    names[1] == null )
                {
                    throw new InvalidParameterSpecException(
                        "Bad algorithm: "+algorithm
                        );
                }
            }
        }
    }

    /**
     * Decodes the parameters; the algorithm name is taken from the encoded OID.
     */
    protected void engineInit( byte[] encoded )
        throws IOException
    {
        try
        {
            // decode throws ASN1Exception on malformed input, and the catch below turns it into an
            // IOException.
            PbeParams params = new PbeParams();
            params.decode( encoded );

            this.salt = params.getSalt();
            this.iterationCount = params.getIterationCount();
            this.iv = params.getIv();
            this.keyLength = params.getKeyLength();
            this.cipherParamSpec = params.getParameterSpec();
            // Boolean.getBoolean is true only when the system property exists and equals "true",
            // ignoring case, so this flag never comes from the encoded bytes.
            this.zeroBasedBugEnabled = Boolean.getBoolean("com.zalmerix.ecc.spec.pbes2.zeroBasedBugEnabled");

            // Maps the decoded algorithm identifiers to a digest name and a cipher name. If either
            // comes back null, the input is reported as an unknown OID.
            String algs[] = PBES2CipherSpi.getAlgs( params.getAlgorithmNames() );

            if( algs == null || algs[0] == null || algs[1] == null )
            {
                throw new IOException("Unknown OID encountered");
            }

            // For example, digest "SHA256" and cipher "AES128" give "PBEWithHmacSHA256AndAES128",
            // the same form the nested classes use. Unlike engineInit(spec), this always
            // overwrites the algorithm, even on named instances.
            algorithm = "PBEWithHmac" + algs[0] + "And" + algs[1];
        }
        catch( ASN1Exception ex )
        {
            // The parser's own message is not kept in the thrown exception.
            throw new IOException( "ASN1ParsingException" );
        }
    }

    /**
     * Returns the encoded parameters.
     */
    protected byte[] engineGetEncoded()
        throws IOException
    {
        try
        {
            // The stored name is split back into digest and cipher parts, which select what gets
            // encoded.
            String names[] = PBES2CipherSpi.splitAlgorithmNames( algorithm );

            if( names == null || names[0] == null || names[1] == null )
            {
                throw new IOException(
                    "No encoding for algorithm: "+algorithm
                    );
            }

            // Starts from the raw iv and replaces it with the IV held by any of the three JCE
            // cipher spec types that carry one.
            byte[] ivBytes = iv;

            if( cipherParamSpec instanceof IvParameterSpec )
            {
                ivBytes = ((IvParameterSpec)cipherParamSpec).getIV();
            }
            else if( cipherParamSpec instanceof RC2ParameterSpec )
            {
                ivBytes = ((RC2ParameterSpec)cipherParamSpec).getIV();
            }
            else if( cipherParamSpec instanceof RC5ParameterSpec )
            {
                ivBytes = ((RC5ParameterSpec)cipherParamSpec).getIV();
            }

            // A null or zero-length IV stops encoding with an IOException. A cipher spec of any
            // other type leaves the raw iv as the value checked here.
            if( ivBytes == null ||
                ivBytes.length == 0 )
            {
                throw new IOException(
                    "Cannot encode with no IV"
                    );
            }

            PbeParams params = new PbeParams(
                names[0],
                names[1],
                salt,
                iterationCount,
                iv,
                keyLength,
                cipherParamSpec );

            return params.encode();
        }
        catch( ASN1Exception ex )
        {
            // ASN.1 errors surface as an IOException that carries the original message.
            throw new IOException( ex.getMessage() );
        }
    }

    protected String engineToString()
    {
        StringBuffer buf = new StringBuffer();
        // Appends the IV as hex after the base class's text.
        buf.append( super.engineToString() )
           .append( "\niv :" )
           .append( Conversion.OS2Hex( iv, 2 ) );
        return buf.toString();
    }

    public void zeroize()
        throws FIPSException
    {
        // The IV is cleared before the inherited state, and a null IV is skipped.
        if( iv != null )
            java.util.Arrays.fill(iv, (byte)0);
        super.zeroize();
    }

    static Class pbes2ParameterSpecClass;
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers such as
     * engineGetParameterSpec need no extra checked-exception handling.
     */
    static Class classForName(String cn)
    {
        try
        {
            return Class.forName(cn);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /////////////////////////////////////////////////////
    //
    //  Inner classes for the various supported algorithms.
    //
    /////////////////////////////////////////////////////

    // SHA-512 inner classes ////////////////////////////

    public static final class PBEWithHmacSHA512AndAES256 extends PBES2ParamsSpi
    {
        /**
         * Passes a fixed name to the one-argument constructor, so algorithmUnset is false and
         * engineInit(spec) keeps this name; engineInit(encoded) can still overwrite it from the
         * decoded identifiers.
         */
        public PBEWithHmacSHA512AndAES256()
        {
            super( "PBEWithHmacSHA512AndAES256" );
        }
    }

    public static final class PBEWithHmacSHA512AndAES192 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndAES192()
        {
            super( "PBEWithHmacSHA512AndAES192" );
        }
    }

    public static final class PBEWithHmacSHA512AndAES128 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndAES128()
        {
            super( "PBEWithHmacSHA512AndAES128" );
        }
    }

    public static final class PBEWithHmacSHA512AndAES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndAES()
        {
            super( "PBEWithHmacSHA512AndAES" );
        }
    }

    public static final class PBEWithHmacSHA512AndRC5 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndRC5()
        {
            super( "PBEWithHmacSHA512AndRC5" );
        }
    }

    public static final class PBEWithHmacSHA512AndARC2 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndARC2()
        {
            super( "PBEWithHmacSHA512AndARC2" );
        }
    }

    public static final class PBEWithHmacSHA512AndARC4 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndARC4()
        {
            super( "PBEWithHmacSHA512AndARC4" );
        }
    }

    public static final class PBEWithHmacSHA512AndDESX extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndDESX()
        {
            super( "PBEWithHmacSHA512AndDESX" );
        }
    }

    public static final class PBEWithHmacSHA512AndTDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndTDES()
        {
            super( "PBEWithHmacSHA512AndTDES" );
        }
    }

    public static final class PBEWithHmacSHA512AndDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA512AndDES()
        {
            super( "PBEWithHmacSHA512AndDES" );
        }
    }

    // SHA-384 inner classes ////////////////////////////

    public static final class PBEWithHmacSHA384AndAES256 extends PBES2ParamsSpi
    {
        /**
         * Same ten cipher variants as the SHA-512 group, with SHA384 as the digest part of the
         * name.
         */
        public PBEWithHmacSHA384AndAES256()
        {
            super( "PBEWithHmacSHA384AndAES256" );
        }
    }

    public static final class PBEWithHmacSHA384AndAES192 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndAES192()
        {
            super( "PBEWithHmacSHA384AndAES192" );
        }
    }

    public static final class PBEWithHmacSHA384AndAES128 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndAES128()
        {
            super( "PBEWithHmacSHA384AndAES128" );
        }
    }

    public static final class PBEWithHmacSHA384AndAES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndAES()
        {
            super( "PBEWithHmacSHA384AndAES" );
        }
    }

    public static final class PBEWithHmacSHA384AndRC5 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndRC5()
        {
            super( "PBEWithHmacSHA384AndRC5" );
        }
    }

    public static final class PBEWithHmacSHA384AndARC2 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndARC2()
        {
            super( "PBEWithHmacSHA384AndARC2" );
        }
    }

    public static final class PBEWithHmacSHA384AndARC4 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndARC4()
        {
            super( "PBEWithHmacSHA384AndARC4" );
        }
    }

    public static final class PBEWithHmacSHA384AndDESX extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndDESX()
        {
            super( "PBEWithHmacSHA384AndDESX" );
        }
    }

    public static final class PBEWithHmacSHA384AndTDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndTDES()
        {
            super( "PBEWithHmacSHA384AndTDES" );
        }
    }

    public static final class PBEWithHmacSHA384AndDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA384AndDES()
        {
            super( "PBEWithHmacSHA384AndDES" );
        }
    }

    // SHA-256 inner classes ////////////////////////////

    public static final class PBEWithHmacSHA256AndAES256 extends PBES2ParamsSpi
    {
        /**
         * Same ten cipher variants again, with SHA256 as the digest part.
         */
        public PBEWithHmacSHA256AndAES256()
        {
            super( "PBEWithHmacSHA256AndAES256" );
        }
    }

    public static final class PBEWithHmacSHA256AndAES192 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndAES192()
        {
            super( "PBEWithHmacSHA256AndAES192" );
        }
    }

    public static final class PBEWithHmacSHA256AndAES128 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndAES128()
        {
            super( "PBEWithHmacSHA256AndAES128" );
        }
    }

    public static final class PBEWithHmacSHA256AndAES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndAES()
        {
            super( "PBEWithHmacSHA256AndAES" );
        }
    }

    public static final class PBEWithHmacSHA256AndRC5 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndRC5()
        {
            super( "PBEWithHmacSHA256AndRC5" );
        }
    }

    public static final class PBEWithHmacSHA256AndARC2 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndARC2()
        {
            super( "PBEWithHmacSHA256AndARC2" );
        }
    }

    public static final class PBEWithHmacSHA256AndARC4 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndARC4()
        {
            super( "PBEWithHmacSHA256AndARC4" );
        }
    }

    public static final class PBEWithHmacSHA256AndDESX extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndDESX()
        {
            super( "PBEWithHmacSHA256AndDESX" );
        }
    }

    public static final class PBEWithHmacSHA256AndTDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndTDES()
        {
            super( "PBEWithHmacSHA256AndTDES" );
        }
    }

    public static final class PBEWithHmacSHA256AndDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA256AndDES()
        {
            super( "PBEWithHmacSHA256AndDES" );
        }
    }

    // SHA-224 inner classes ////////////////////////////

    public static final class PBEWithHmacSHA224AndAES256 extends PBES2ParamsSpi
    {
        /**
         * Same ten cipher variants, with SHA224 as the digest part.
         */
        public PBEWithHmacSHA224AndAES256()
        {
            super( "PBEWithHmacSHA224AndAES256" );
        }
    }

    public static final class PBEWithHmacSHA224AndAES192 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndAES192()
        {
            super( "PBEWithHmacSHA224AndAES192" );
        }
    }

    public static final class PBEWithHmacSHA224AndAES128 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndAES128()
        {
            super( "PBEWithHmacSHA224AndAES128" );
        }
    }

    public static final class PBEWithHmacSHA224AndAES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndAES()
        {
            super( "PBEWithHmacSHA224AndAES" );
        }
    }

    public static final class PBEWithHmacSHA224AndRC5 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndRC5()
        {
            super( "PBEWithHmacSHA224AndRC5" );
        }
    }

    public static final class PBEWithHmacSHA224AndARC2 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndARC2()
        {
            super( "PBEWithHmacSHA224AndARC2" );
        }
    }

    public static final class PBEWithHmacSHA224AndARC4 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndARC4()
        {
            super( "PBEWithHmacSHA224AndARC4" );
        }
    }

    public static final class PBEWithHmacSHA224AndDESX extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndDESX()
        {
            super( "PBEWithHmacSHA224AndDESX" );
        }
    }

    public static final class PBEWithHmacSHA224AndTDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndTDES()
        {
            super( "PBEWithHmacSHA224AndTDES" );
        }
    }

    public static final class PBEWithHmacSHA224AndDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA224AndDES()
        {
            super( "PBEWithHmacSHA224AndDES" );
        }
    }

    // SHA-1 inner classes ////////////////////////////

    public static final class PBEWithHmacSHA1AndAES256 extends PBES2ParamsSpi
    {
        /**
         * Same ten cipher variants, with SHA1 as the digest part.
         */
        public PBEWithHmacSHA1AndAES256()
        {
            super( "PBEWithHmacSHA1AndAES256" );
        }
    }

    public static final class PBEWithHmacSHA1AndAES192 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndAES192()
        {
            super( "PBEWithHmacSHA1AndAES192" );
        }
    }

    public static final class PBEWithHmacSHA1AndAES128 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndAES128()
        {
            super( "PBEWithHmacSHA1AndAES128" );
        }
    }

    public static final class PBEWithHmacSHA1AndAES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndAES()
        {
            super( "PBEWithHmacSHA1AndAES" );
        }
    }

    public static final class PBEWithHmacSHA1AndRC5 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndRC5()
        {
            super( "PBEWithHmacSHA1AndRC5" );
        }
    }

    public static final class PBEWithHmacSHA1AndARC2 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndARC2()
        {
            super( "PBEWithHmacSHA1AndARC2" );
        }
    }

    public static final class PBEWithHmacSHA1AndARC4 extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndARC4()
        {
            super( "PBEWithHmacSHA1AndARC4" );
        }
    }

    public static final class PBEWithHmacSHA1AndDESX extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndDESX()
        {
            super( "PBEWithHmacSHA1AndDESX" );
        }
    }

    public static final class PBEWithHmacSHA1AndTDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndTDES()
        {
            super( "PBEWithHmacSHA1AndTDES" );
        }
    }

    /**
     * Last of the fifty nested classes, which differ from each other only in the string passed to
     * the constructor.
     */
    public static final class PBEWithHmacSHA1AndDES extends PBES2ParamsSpi
    {
        public PBEWithHmacSHA1AndDES()
        {
            super( "PBEWithHmacSHA1AndDES" );
        }
    }
}
