/*
 * Holds an RSA private key in Chinese-remainder form as a DER sequence of nine integers in PKCS #1
 * order: a version that must be zero, the modulus, both exponents, the two primes, the two prime
 * exponents and the CRT coefficient. encodeContents and decodeContents walk the fields in the same
 * fixed order. Decoding fills the existing DerInteger objects in place, so a key read from DER is
 * built with the empty constructor first. getKeySpec copies the values into an
 * RSAPrivateCrtKeySpec. zeroize swaps every key field for a zero DerInteger and sets a flag that
 * finalize checks.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * ASN.1 format for RSA private keys
 */
public class ASNRSAPrivateKey extends DerSequence implements Zeroizeable {
    /**
     * The version starts at zero and neither constructor changes it; only decodeContents can
     * overwrite it, and it then checks the decoded value.
     */
    DerInteger  version = new DerInteger(DerInteger.ZERO);
    DerInteger  modulus;
    DerInteger  publicExponent;
    DerInteger  privateExponent;
    DerInteger  primeP;
    DerInteger  primeQ;
    DerInteger  primeExponentP;
    DerInteger  primeExponentQ;
    DerInteger  crtCoefficient;
    /**
     * Set only by zeroize and never cleared; isZeroized and testZeroizationState both report it.
     */
    private boolean zeroized = false;

    /**
    * Creates an empty ASNRSAPrivateKey.
    ***/
    public ASNRSAPrivateKey()
    {
        // Placeholders that decodeContents fills in place.
        modulus         = new DerInteger();
        publicExponent  = new DerInteger();
        privateExponent = new DerInteger();
        primeP          = new DerInteger();
        primeQ          = new DerInteger();
        primeExponentP  = new DerInteger();
        primeExponentQ  = new DerInteger();
        crtCoefficient  = new DerInteger();
    }

    /**
    * Creates an ASNRSAPrivateKey.
    *@param modulus <code>java.math.BigInteger</code> the public modulus
    *@param publicExponent  <code>java.math.BigInteger</code> the public exponent
    *@param privateExponent <code>java.math.BigInteger</code> the private exponent
    *@param primeP <code>java.math.BigInteger</code> one of the two primes used in generating the modulus
    *@param primeQ <code>java.math.BigInteger</code> one of the two primes used in generating the modulus
    *@param primeExponentP <code>java.math.BigInteger</code> the modulus prime pExp (d mod (p-1))
    *@param primeExponentQ <code>java.math.BigInteger</code> the modulus prime qExp (d mod (q-1))
    *@param crtCoefficient <code>java.math.BigInteger</code> the crt Coefficient (inverse of q mod p)
    ***/
    public ASNRSAPrivateKey(BigInteger modulus,
                            BigInteger publicExponent,
                            BigInteger privateExponent,
                            BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP,
                            BigInteger primeExponentQ, BigInteger crtCoefficient)
    {
        // Each value is wrapped in its own DerInteger; the version field keeps its zero
        // initializer.
        this.modulus         = new DerInteger(modulus);
        this.publicExponent  = new DerInteger(publicExponent);
        this.privateExponent = new DerInteger(privateExponent);
        this.primeP          = new DerInteger(primeP);
        this.primeQ          = new DerInteger(primeQ);
        this.primeExponentP  = new DerInteger(primeExponentP);
        this.primeExponentQ  = new DerInteger(primeExponentQ);
        this.crtCoefficient  = new DerInteger(crtCoefficient);
    }

    /**
    * Decode the contents of the sequence from the DER encoded stream.
    *@param decoder  a <code>DerDecoder</code> containing the contents of the sequence
    *@exception ASN1Exception if decoding fails or the version is not 0
    ***/
    public void  decodeContents(DerDecoder decoder) throws ASN1Exception
    {
        // Fields are read strictly in encodeContents order. Swapping two lines would put, for
        // example, the public exponent into the modulus field without any error.
        version.decode(decoder);
        modulus.decode(decoder);
        publicExponent.decode(decoder);
        privateExponent.decode(decoder);
        primeP.decode(decoder);
        primeQ.decode(decoder);
        primeExponentP.decode(decoder);
        primeExponentQ.decode(decoder);
        crtCoefficient.decode(decoder);
        // The version is checked only after all nine integers are read, so an encoding with
        // version 1 throws but leaves the other fields already overwritten with its values.
        if(!version.getValue().equals(DerInteger.ZERO))
            throw new ASN1Exception("Bad encoding for PKCS1 private key (version!=0)");
    }

    /**
    * Encode the contents of the ASNRSAPrivateKey.
    *@param out  a <code>DerEncoder</code> to contain the DER encoded contents of the ASNRSAPrivateKey
    *@exception ASN1EncodingException if encoding fails
    ***/
    public void encodeContents(DerEncoder out)  throws ASN1EncodingException
    {
        // Writes the same nine integers in the order decodeContents reads them, version first.
        version.encode(out);
        modulus.encode(out);
        publicExponent.encode(out);
        privateExponent.encode(out);
        primeP.encode(out);
        primeQ.encode(out);
        primeExponentP.encode(out);
        primeExponentQ.encode(out);
        crtCoefficient.encode(out);
    }

    /**
    * return the modulus.
    *@return <code>BigInteger</code>  the modulus.
    ***/
    public BigInteger getModulus()
    {
        return modulus.getValue();
    }

    /**
    * return the public exponent.
    *@return <code>BigInteger</code> the public exponent.
    ***/
    public BigInteger getPublicExponent()
    {
        return publicExponent.getValue();
    }

    /**
    * return the private exponent.
    *@return <code>BigInteger</code> the private exponent.
    ***/
    public BigInteger getPrivateExponent()
    {
        return privateExponent.getValue();
    }

    /**
    * return the primeP.
    *@return <code>BigInteger</code> the parameter for the CRT algorithm
    ***/
    public BigInteger getPrimeP()
    {
        return primeP.getValue();
    }
    /**
    * return the primeQ.
    *@return <code>BigInteger</code> the parameter for the CRT algorithm
    ***/
    public BigInteger getPrimeQ()
    {
        return primeQ.getValue();
    }

    /**
    * return the primeExponentP.
    *@return <code>BigInteger</code> the parameter for the CRT algorithm
    ***/
    public BigInteger getPrimeExponentP()
    {
        return primeExponentP.getValue();
    }
    /**
    * return the primeExponentQ
    *@return <code>BigInteger</code> the parameter for the CRT algorithm
    ***/
    public BigInteger getPrimeExponentQ()
    {
        return primeExponentQ.getValue();
    }
    /**
    * return the CrtCoefficient.
    *@return <code>BigInteger</code> the parameter for the CRT algorithm
    ***/
    public BigInteger getCrtCoefficient()
    {
        return crtCoefficient.getValue();
    }

    /**
    * return a <code>RSAPrivateCrtKeySpec</code> holding the state
    *@return <code>RSAPrivateCrtKeySpec</code> a <code>RSAPrivateCrtKeySpec</code> holding the state
    ***/
    public RSAPrivateCrtKeySpec getKeySpec()
    {
        // Arguments follow RSAPrivateCrtKeySpec's constructor order: modulus, public exponent,
        // private exponent, p, q, the two prime exponents, then the coefficient.
        return new RSAPrivateCrtKeySpec(getModulus(), getPublicExponent(), getPrivateExponent(),
                       getPrimeP(), getPrimeQ(), getPrimeExponentP(), getPrimeExponentQ(),
                getCrtCoefficient());
    }

    /**
     * Test the zeroization status of the key.
     *
     * @return boolean false if the object has not been zeroized.  Otherwise true.
     *
     * @see Zeroizeable
     */
    public boolean isZeroized()
    {
        return zeroized;
    }

    /**
     * Test the zeroization status of the key.
     *
     * @return boolean false if the object has not been zeroized.  Otherwise true.
     *
     * @see Zeroizeable
     */
    public boolean testZeroizationState()
    {
        return zeroized;
    }

    /**
     * Used to determine if a zeroized object can be reused.
     *
     * @return boolean always false; a zeroized key cannot be reused.
     *
     * @see Zeroizeable
     */
    public boolean canReuse()
    {
        // Returns false regardless of the zeroization state.
        return false;
    }

    /**
    * Zeroize.
    ***/
    public void zeroize()
        throws FIPSException
    {
        // Each key field gets a new zero-valued DerInteger, the version field is left as it is,
        // and the flag is set last.
        modulus         = new DerInteger(DerInteger.ZERO);
        publicExponent  = new DerInteger(DerInteger.ZERO);
        privateExponent = new DerInteger(DerInteger.ZERO);
        primeP          = new DerInteger(DerInteger.ZERO);
        primeQ          = new DerInteger(DerInteger.ZERO);
        primeExponentP  = new DerInteger(DerInteger.ZERO);
        primeExponentQ  = new DerInteger(DerInteger.ZERO);
        crtCoefficient  = new DerInteger(DerInteger.ZERO);
        zeroized = true;
    }

    /**
     * Runs zeroize, after the superclass finalizer, only if it has not already been called.
     */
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
     * Returns a string representation of this key, namely the DER encoded ASN1 data
     *
     * @return String - Hex format string representing a DER ASN1 encoding of the private key.
     */
    public String toString()
    {
        // Encodes the whole sequence through the inherited encode and formats it as hex, so after
        // zeroize the string shows zero-valued integers.
        return( Conversion.OS2Hex( encode(), 2 ) );
    }
}
