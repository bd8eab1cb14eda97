/*
 * Holds RC2-CBC parameters: an optional INTEGER, stored as effectiveKeyBits, followed by a
 * required IV OCTET STRING. PbeParams fills the integer with a version code mapped from the
 * RC2ParameterSpec effective key bits, so the stored number is that code rather than a bit count.
 * For example, 40 bits is stored as 160.
 */
package com.zalmerix.ecc.asn1.pkcs.pkcs5;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;

/**
 * Implementation class for PKCS#5 ASN.1 objects.
 *<pre>
 *	RC2-CBC	OBJECT IDENTIFIER ::= { OID 1.2.840.113549.3.2 --,
 *				PARAMETERS RC2CBCParameter }
 *
 *	RC2CBCParameter	::= SEQUENCE {
 *		rc2ParameterVersion	INTEGER OPTIONAL,
 *		iv	OCTET STRING
 *}
 *</pre>
 */
public final class Rc2Params extends DerSequence {

    private DerInteger effectiveKeyBits;
    private DerOctetString iv;

    public Rc2Params() {
        effectiveKeyBits = null;
        // The no-argument form is the decode target: decodeContents decodes into this same iv
        // object.
        iv = new DerOctetString(8);
    }

    public Rc2Params(byte[] iv) {
        effectiveKeyBits = null;
        this.iv = new DerOctetString(iv);
    }

    public Rc2Params(int effectiveKeyBits, byte[] iv) {
        this.effectiveKeyBits = new DerInteger(effectiveKeyBits);
        this.iv = new DerOctetString(iv);
    }

    public void decodeContents(DerDecoder decoder) throws ASN1Exception {
        // the version is an optional INTEGER
        if (decoder.peekTag() == 2) {
            effectiveKeyBits = new DerInteger();
            effectiveKeyBits.decode(decoder);
        } else {
            effectiveKeyBits = null;
        }
        iv.decode(decoder);
    }

    public void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        if (effectiveKeyBits != null) {
            effectiveKeyBits.encode(encoder);
        }
        iv.encode(encoder);
    }

    public int getEffectiveKeyBits() {
        if (effectiveKeyBits != null) {
            return effectiveKeyBits.getValue().intValue();
        }
        // -1 marks an absent version. PbeParams maps it, like any unknown code below 256, to 32
        // bits.
        return -1;
    }

    public byte[] getIv() {
        return iv.getContents();
    }
}
// Rc2Params
