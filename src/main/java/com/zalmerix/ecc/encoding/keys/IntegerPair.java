/*
 * A sequence of exactly two integers with no optional parts, decoded and encoded first then
 * second. The constructor's r and s become first and second.
 */
package com.zalmerix.ecc.encoding.keys;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerSequence;

import java.math.BigInteger;

/**
 * <code>IntegerPair</code> is an assistance class. It models a sequence of
 * two integers for parsing and encoding purposes.
 */
public class IntegerPair extends DerSequence {

    DerInteger first, second;
    
    /**
     * Empty integers for decodeContents to fill in place.
     */
    public IntegerPair() {
        first = new DerInteger();
        second = new DerInteger();
    }

    public IntegerPair(BigInteger r, BigInteger s) {
        this.first = new DerInteger(r);
        this.second = new DerInteger(s);
    }

    public BigInteger getFirst() {
        return first.getValue();
    }

    public BigInteger getSecond() {
        return second.getValue();
    }

    public void decodeContents(DerDecoder derDec) throws ASN1Exception {
        first.decode(derDec);
        second.decode(derDec);
    }

    public void encodeContents(DerEncoder derEnc) throws ASN1EncodingException {
        first.encode(derEnc);
        second.encode(derEnc);
    }

}
