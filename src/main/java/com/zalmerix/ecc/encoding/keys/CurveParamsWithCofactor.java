/*
 * Two required integers and an optional third, where the value 0 stands for an absent third one.
 * decodeContents stores 0 when the decoder is at its end after the second integer. encodeContents
 * leaves the third out when it equals zero, so input without it re-encodes without it.
 * AlgorithmIdentifier creates one for a single OID.
 */
package com.zalmerix.ecc.encoding.keys;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerSequence;

import java.math.BigInteger;

public class CurveParamsWithCofactor extends DerSequence {
    DerInteger coefficientA;
    DerInteger coefficientB;
    DerInteger cofactor;

    public CurveParamsWithCofactor() {
        coefficientA = new DerInteger();
        coefficientB = new DerInteger();
        cofactor = new DerInteger();
    }

    /**
     * Passing 0 for ccofactor means encodeContents writes only two integers.
     */
    public CurveParamsWithCofactor(BigInteger a, BigInteger b, int ccofactor) {
        coefficientA = new DerInteger(a);
        coefficientB = new DerInteger(b);
        cofactor = new DerInteger(ccofactor);
    }


    protected void decodeContents(DerDecoder derDec) throws ASN1Exception {
        coefficientA.decode(derDec);
        coefficientB.decode(derDec);
        // atEnd is checked instead of a tag, so any element that follows is decoded as the
        // integer.
        if (derDec.atEnd()) { // cofactor is optional
            cofactor = new DerInteger(0);
        } else {
            cofactor.decode(derDec);
        }
    }

    protected void encodeContents(DerEncoder derEnc) throws ASN1EncodingException {
        coefficientA.encode(derEnc);
        coefficientB.encode(derEnc);
        // Zero marks absence, so an explicit third integer of 0 is dropped; decoding a, b, 0 and
        // then encoding gives just a and b.
        if (!cofactor.getValue().equals(BigInteger.ZERO)) {
            cofactor.encode(derEnc);
        }
    }

    public BigInteger getCoefficientA() {
        return coefficientA.getValue();
    }

    public BigInteger getCoefficientB() {
        return coefficientB.getValue();
    }

    /**
     * intValue keeps only the low 32 bits, so large values are truncated; an absent one gives 0.
     */
    public int getCofactor() {
        return (cofactor.getValue().intValue());
    }
}
