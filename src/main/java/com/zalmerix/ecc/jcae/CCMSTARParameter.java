/*
 * Holds CCMSTAR cipher parameters as a DER value in one of two forms: an OCTET STRING with only
 * the nonce, or a SEQUENCE (the inner Params class) of nonce, associated data and MAC length.
 * encodingStyle records which form is held: 0 for none, 1 for nonce only, 2 for the full sequence.
 * typeTag, encodeContents and the getters switch on that value or on which of nonceEncoding and
 * params is set. Construction picks the form directly, while decodeContents picks it by peeking at
 * the next tag. zeroize drops the contents and leaves an empty nonce-only form, and finalize calls
 * it if it has not already run.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.asn1.der.DerTagged;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

public class CCMSTARParameter extends DerTagged implements Zeroizeable
{
    /**
     * Matches EMPTY, NO_AUTH and AUTH below, though the switches in this class use the literal
     * values 0, 1 and 2.
     */
    private int encodingStyle = 0;
    private boolean zeroized = false;
    public static final int EMPTY = 0;
    public static final int NO_AUTH = 1;
    public static final int AUTH = 2;
    private DerOctetString nonceEncoding;
    private Params params;

    /**
     * Leaves the parameter empty (style 0); such an object cannot be encoded but can be filled by
     * decoding.
     */
    public CCMSTARParameter()
    {
        super();

        encodingStyle = 0;
        nonceEncoding = null;
        params = null;
    }

    /**
     * Nonce-only form (style 1): nonceEncoding is set and params stays null, which is what
     * getNonce and typeTag rely on to tell the forms apart.
     */
    public CCMSTARParameter(byte[] nonce)
    {
        if (nonce == null)
        {
            throw new IllegalArgumentException("CCMSTAR Parameter : Missing nonce");
        }

        encodingStyle = 1;
        nonceEncoding = new DerOctetString(nonce);
        params = null;
    }

    /**
     * Full form (style 2): nonce and associated data must be non-null and macLength at least 1, so
     * macLength 0 throws IllegalArgumentException.
     */
    public CCMSTARParameter(byte[] nonce, byte[] associatedData, int macLength)
    {
        if (nonce == null)
        {
            throw new IllegalArgumentException("CCMSTAR Parameter : Missing nonce");
        }

        if (associatedData == null)
        {
            throw new IllegalArgumentException("CCMSTAR Parameter : Missing associatedData");
        }

        if (associatedData != null && macLength < 1)
        {
            throw new IllegalArgumentException("CCMSTAR Parameter : Invalid mac Length");
        }

        nonceEncoding = null;
        params = new Params(nonce, associatedData, macLength);
        encodingStyle = 2;
    }

    /**
     * Reports the tag of the alternative held, so the outer encoding carries the OCTET STRING or
     * SEQUENCE tag itself; an empty parameter yields 0.
     */
    public byte typeTag()
    {
        switch(encodingStyle)
        {
        case 0:
            break;
        case 1:
            return nonceEncoding.typeTag();
        case 2:
            return params.typeTag();

        default:
            break;
        }
        return (byte)0;
    }

    public int getEncodingStyle()
    {
        return encodingStyle;
    }

    /**
     * Reads from params first, then from the nonce-only encoding, so the result is null only when
     * neither is set.
     */
    public byte[] getNonce()
    {
        if (params != null)
        {
            return params.getNonce();
        }
        if (nonceEncoding != null)
        {
            return nonceEncoding.getContents();
        }
        return null;
    }

    /**
     * Only the full form carries associated data; the nonce-only and empty forms give null.
     */
    public byte[] getAssociatedData()
    {
        if (params != null)
        {
            return params.getAssociatedData();
        }
        return null;
    }

    /**
     * Gives 0 unless the full form is held.
     */
    public int getMacLength()
    {
        if (params != null)
        {
            return params.getMacLength();
        }
        return 0;
    }

    /**
     * Writes the held alternative directly in place of any wrapper; style 0 and any unknown style
     * throw, so an empty parameter cannot be encoded.
     */
    protected void encodeContents(DerEncoder der) throws ASN1EncodingException
    {
        switch(encodingStyle)
        {
        case 0:
        default:
            throw new ASN1EncodingException("CCMSTAR Parameters : Encoding failed");

        case 1:
            nonceEncoding.encode(der);
            break;
        case 2:
            params.encode(der);
            break;
        }
    }

    protected void decodeContents(DerDecoder der) throws ASN1Exception
    {
        // tag 16 (SEQUENCE) holds nonce, associated data and MAC length; tag 4 (OCTET STRING) holds the nonce only
        if (der.peekTag() == 16)
        {
            // A new empty Params replaces any earlier one and is filled by decode.
            encodingStyle = 2;
            params = new Params();
            params.decode(der);
        } else
        if (der.peekTag() == 4)
        {
            encodingStyle = 1;
            nonceEncoding = new DerOctetString();
            nonceEncoding.decode(der);
        } else
        {
            // Any other tag, such as an INTEGER, fails the decode without changing the held form.
            throw new ASN1Exception("CCMSTAR Parameters : Decoding failed");
        }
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
     * Replaces the nonce with an empty OCTET STRING, and zeroizes and drops params, leaving style
     * 1. A later encode therefore writes an empty OCTET STRING rather than failing.
     */
    public void zeroize()
        throws FIPSException
    {
        nonceEncoding = new DerOctetString();
        if (params != null)
        {
            params.zeroize();
        }
        params = null;
        encodingStyle = 1;
        zeroized = true;
    }

    /**
     * Zeroizes on collection only if zeroize has not run yet, since zeroize is what sets the
     * zeroized flag.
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
     * Hex text of the whole DER encoding.
     */
    public String toString()
    {
        return Conversion.OS2Hex(encode(), 2);
    }

    /**
     * SEQUENCE of nonce, associated data and MAC length. encodeContents and decodeContents must
     * visit the three fields in the same order, because the untagged components are read back by
     * position.
     */
    final class Params extends DerSequence implements Zeroizeable
    {

        private DerOctetString nonce;
        private DerOctetString associatedData;
        private DerInteger macLength;
        private boolean zeroized;
        private final CCMSTARParameter owner;
        /**
         * Creates empty components to be filled by decodeContents.
         */
        Params()
        {
            owner = CCMSTARParameter.this;
        	zeroized = false;
            nonce = new DerOctetString();
            associatedData = new DerOctetString();
            macLength = new DerInteger();
        }

        Params(byte[] nonce, byte[] associatedData, int macLength)
        {
            owner = CCMSTARParameter.this;
        	zeroized = false;
            this.nonce = new DerOctetString(nonce);
            this.associatedData = new DerOctetString(associatedData);
            this.macLength = new DerInteger(macLength);
        }

        /**
         * Converts the DER INTEGER value with intValue.
         */
        public int getMacLength()
        {
            return macLength.getValue().intValue();
        }

        public byte[] getAssociatedData()
        {
            return associatedData.getContents();
        }

        public byte[] getNonce()
        {
            return nonce.getContents();
        }

        public void decodeContents(DerDecoder der)
            throws ASN1Exception
        {
            nonce.decode(der);
            associatedData.decode(der);
            macLength.decode(der);
        }

        public void encodeContents(DerEncoder der)
            throws ASN1EncodingException
        {
            nonce.encode(der);
            associatedData.encode(der);
            macLength.encode(der);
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
         * Swaps in fresh empty components and a MAC length of 0 instead of clearing the old
         * objects in place.
         */
        public void zeroize()
            throws FIPSException
        {
            nonce = new DerOctetString();
            associatedData = new DerOctetString();
            macLength = new DerInteger(0);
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

    }

}
