/*
 * Holds an RSA public key as a DER sequence of two integers, modulus then public exponent.
 * decodeContents fills the existing DerInteger fields in place, and encodeContents writes them
 * back in the same order, with no version field and no value checks. zeroize replaces both fields
 * with zero values and sets a flag. finalize consults that flag, so it zeroizes only keys not
 * already zeroized.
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

/**
 * Public key object.
 */
public class ASNRSAPublicKey extends DerSequence implements Zeroizeable {
    DerInteger  modulus;
    DerInteger  publicExponent;
    private boolean zeroized = false;

    /**
    * Creates an Empty ASNRSAPublicKey.
    ***/
    public ASNRSAPublicKey()
    {
        // Empty placeholders that decodeContents fills in place.
        modulus        = new DerInteger();
        publicExponent = new DerInteger();
    }

    /**
    * Creates an ASNRSAPublicKey.
    *@param modulus <code>java.math.BigInteger</code> the public modulus
    *@param publicExponent  <code>java.math.BigInteger</code> the public exponent
    ***/
    public ASNRSAPublicKey(BigInteger modulus, BigInteger publicExponent)
    {
        this.modulus        = new DerInteger(modulus);
        this.publicExponent = new DerInteger(publicExponent);
    }

    /**
    * return the modulus of the public key.
    *@return <code>BigInteger</code>  the modulus.
    ***/
    public BigInteger getModulus()
    {
        return modulus.getValue();
    }

    /**
    * return the public exponent
    *@return <code>BigInteger</code>  the public exponent.
    ***/
    public BigInteger getPublicExponent()
    {
        return publicExponent.getValue();
    }

    /**
    * Decode the contents of the sequence from the DER encoded stream.
    *@param decoder  a <code>DerDecoder</code> containing the contents of the sequence
    *@exception ASN1Exception if decoding fails
    ***/
    public void  decodeContents(DerDecoder decoder) throws ASN1Exception
    {
        // The modulus must be read before the exponent to match encodeContents; no check is made
        // on the decoded values.
        modulus.decode(decoder);
        publicExponent.decode(decoder);
    }

    /**
    * Encode the contents of the ASNRSAPublicKey.
    *@param out  a <code>DerEncoder</code> to contain the DER encoded contents of the ASNRSAPublicKey
    *@exception ASN1EncodingException if encoding fails
    ***/
    public void encodeContents(DerEncoder out)  throws ASN1EncodingException
    {
        modulus.encode(out);
        publicExponent.encode(out);
    }

    /**
    * Test the Zeroization state of the key.
    ***/
    public boolean isZeroized()
    {
        // isZeroized and testZeroizationState return the same flag, which only zeroize sets.
        return zeroized;
    }

    /**
    * @return boolean States if the key has been zeroized
    ***/
    public boolean testZeroizationState()
    {
        return zeroized;
    }

    /**
    * can Reuse.
    ***/
    public boolean canReuse()
    {
        // Returns false whatever the zeroization state.
        return false;
    }

    /**
    * Zeroize.
    ***/
    public void zeroize()
        throws FIPSException
    {
        // Replaces both references with new zero-valued DerIntegers before setting the flag.
        modulus         = new DerInteger(DerInteger.ZERO);
        publicExponent  = new DerInteger(DerInteger.ZERO);
        zeroized = true;
    }

    /**
     * Zeroizes during finalization only when zeroize has not already run, after the superclass
     * finalizer.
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
     * @return String - Hex format string representing a DER ASN1 encoding of the public key.
     */
    public String toString()
    {
        // Hex form of the full DER encoding; after zeroize it shows two zero integers.
        return Conversion.OS2Hex( encode(), 2 );
    }
}
