/*
 * Models AES algorithm parameters as a DER value with one of three shapes: an OCTET STRING holding
 * only the IV (IV_ONLY), a NULL (EMPTY), or a SEQUENCE of the IV and an integer bit count, held by
 * the inner Params (COMPLETE). encodingStyle records which shape is active. The constructors set
 * it when building, and decodeContents sets it from the next tag when parsing. typeTag,
 * encodeContents, getIV and getNumBits all dispatch on it or on which field is set. zeroize
 * replaces the contents with empty values and falls back to EMPTY, and finalize calls it if it has
 * not already run.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerNull;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.asn1.der.DerTagged;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

public class AESParameter extends DerTagged
    implements Zeroizeable
{
    /**
     * Holds the COMPLETE form, and as an inner class it keeps a reference to the enclosing
     * AESParameter in owner.
     */
    final class Params extends DerSequence
        implements Zeroizeable
    {

        public int getNumBits()
        {
            return blockLength.getValue().intValue();
        }

        public byte[] getIV()
        {
            return iv.getContents();
        }

        /**
         * Reads the IV and then the bit count, the same order encodeContents writes them, so a
         * SEQUENCE written by this class decodes back into the same fields.
         */
        public void decodeContents(DerDecoder derdecoder)
            throws ASN1Exception
        {
            iv.decode(derdecoder);
            blockLength.decode(derdecoder);
        }

        public void encodeContents(DerEncoder derencoder)
            throws ASN1EncodingException
        {
            iv.encode(derencoder);
            blockLength.encode(derencoder);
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
         * Replaces both fields with new empty values, an empty IV and a bit count of zero, and
         * sets the flag that finalize checks.
         */
        public void zeroize()
            throws FIPSException
        {
            iv = new DerOctetString();
            blockLength = new DerInteger(0);
            zeroized = true;
        }

        protected void finalize()
            throws Throwable
        {
            super.finalize();
            if(!isZeroized())
                zeroize();
        }

        private DerOctetString iv;
        private DerInteger blockLength;
        private boolean zeroized;
        private final AESParameter owner;

        Params()
        {
            owner = AESParameter.this;
            zeroized = false;
            iv = new DerOctetString();
            blockLength = new DerInteger();
        }

        Params(byte abyte0[], int i)
        {
            owner = AESParameter.this;
            zeroized = false;
            iv = new DerOctetString(abyte0);
            blockLength = new DerInteger(i);
        }
    }


    /**
     * Builds the EMPTY form, which encodes as a DER NULL; AESParamsSpi also uses this constructor
     * to create the empty object it decodes into.
     */
    public AESParameter()
    {
        encodingStyle = 0;
        zeroized = false;
        encodingStyle = 1;
        emptyEncoding = new DerNull();
    }

    public AESParameter(byte abyte0[])
    {
        encodingStyle = 0;
        zeroized = false;
        if(abyte0 == null)
        {
            throw new IllegalArgumentException("AES Parameter : Missing iv");
        } else
        {
            ivEncoding = new DerOctetString(abyte0);
            encodingStyle = 0;
            return;
        }
    }

    /**
     * Builds the COMPLETE form with the IV and the integer i, which getNumBits later returns.
     */
    public AESParameter(byte abyte0[], int i)
    {
        encodingStyle = 0;
        zeroized = false;
        if(abyte0 == null)
        {
            throw new IllegalArgumentException("AES Parameter : Missing iv");
        } else
        {
            params = new Params(abyte0, i);
            encodingStyle = 2;
            return;
        }
    }

    /**
     * Reports the tag of whichever inner encoding is active, so the tag matches the contents that
     * encodeContents writes; an unknown style yields 0.
     */
    public byte typeTag()
    {
        switch(encodingStyle)
        {
        case 0:
            return ivEncoding.typeTag();

        case 1:
            return emptyEncoding.typeTag();

        case 2:
            return params.typeTag();
        }
        return 0;
    }

    public int getEncodingStyle()
    {
        return encodingStyle;
    }

    /**
     * Only the COMPLETE form carries a bit count, so IV_ONLY and EMPTY both give 0.
     */
    public int getNumBits()
    {
        if(params != null)
            return params.getNumBits();
        else
            return 0;
    }

    /**
     * Looks first at Params and then at the bare IV, so an EMPTY value, including one decoded from
     * a NULL, gives null.
     */
    public byte[] getIV()
    {
        if(params != null)
            return params.getIV();
        if(ivEncoding != null)
            return ivEncoding.getContents();
        else
            return null;
    }

    protected void encodeContents(DerEncoder derencoder)
        throws ASN1EncodingException
    {
        switch(encodingStyle)
        {
        case 0:
            ivEncoding.encode(derencoder);
            break;

        case 1:
            emptyEncoding.encode(derencoder);
            break;

        case 2:
            params.encode(derencoder);
            break;

        default:
            throw new ASN1EncodingException("AES Parameters : Encoding failed");
        }
    }

    /**
     * The tag is only peeked, so the chosen inner object decodes the full element itself; a NULL
     * is decoded into emptyEncoding.
     */
    protected void decodeContents(DerDecoder derdecoder)
        throws ASN1Exception
    {
        // SEQUENCE (16), OCTET STRING (4) or NULL (5)
        if(derdecoder.peekTag() == 16)
        {
            encodingStyle = 2;
            params = new Params();
            params.decode(derdecoder);
        } else
        if(derdecoder.peekTag() == 4)
        {
            encodingStyle = 0;
            ivEncoding = new DerOctetString();
            ivEncoding.decode(derdecoder);
        } else
        if(derdecoder.peekTag() == 5)
        {
            encodingStyle = 1;
            emptyEncoding = new DerNull();
            emptyEncoding.decode(derdecoder);
        } else
        {
            throw new ASN1Exception("AES Parameters : Decoding failed");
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
     * Resets to the EMPTY shape, so a later encode writes a NULL rather than the old IV or bit
     * count.
     */
    public void zeroize()
        throws FIPSException
    {
        emptyEncoding = new DerNull();
        ivEncoding = new DerOctetString();
        if(params != null)
            params.zeroize();
        params = null;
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

    public String toString()
    {
        return Conversion.OS2Hex(encode(), 2);
    }

    public static final int IV_ONLY = 0;
    public static final int EMPTY = 1;
    public static final int COMPLETE = 2;
    private DerOctetString ivEncoding;
    private Params params;
    private DerNull emptyEncoding;
    private int encodingStyle;
    private boolean zeroized;
}
