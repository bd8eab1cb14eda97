/*
 * ASN.1 SEQUENCE holding curve coefficients a and b as OCTET STRINGs, plus an optional BIT STRING
 * seed. Decoding reads both coefficients, then reads a seed only if content remains and the next
 * tag is BIT STRING. Encoding omits the seed when it is null, so an absent seed stays absent
 * across a round trip.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerBitString;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;

public class CurveParams extends DerSequence {

    DerOctetString coefficientA;
    DerOctetString coefficientB;
    DerBitString seed;

    public CurveParams() {
	coefficientA = new DerOctetString();
	coefficientB = new DerOctetString();
    }

    /**
     * A null seed leaves the seed field null, which getSeed returns as is and encodeContents
     * skips.
     */
    public CurveParams(byte coeffA[],
		       byte coeffB[],
		       byte seed[]) {
	coefficientA = new DerOctetString(coeffA);
	coefficientB = new DerOctetString(coeffB);
	if (seed != null) {
	    this.seed = new DerBitString(seed);
	}
    }

    public DerBitString getSeed() {
	return seed;
    }

    public DerOctetString getCoefficientA() {
	return coefficientA;
    }

    public DerOctetString getCoefficientB() {
	return coefficientB;
    }

    public void decodeContents(DerDecoder in) throws ASN1Exception {
        coefficientA.decode(in);
        coefficientB.decode(in);
        // optional seed, present when the next tag is a BIT STRING (3)
        if (!in.atEnd() && (in.peekTag() == 3)) {
            seed = new DerBitString();
            seed.decode(in);
        }
    }

    public void encodeContents(DerEncoder out) throws ASN1EncodingException {
        coefficientA.encode(out);
        coefficientB.encode(out);
        if (seed != null) {
            seed.encode(out);
        }
    }
}
