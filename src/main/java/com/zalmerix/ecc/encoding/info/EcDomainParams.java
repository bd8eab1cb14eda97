/*
 * Holds three required integers, an optional integer and an optional FieldInfo sequence, which
 * AlgorithmIdentifier creates for one OID. An absent optional part is a null field. decodeContents
 * nulls a field when the next tag does not match, and encodeContents skips null fields, so decoded
 * input re-encodes with the same parts present.
 */
package com.zalmerix.ecc.encoding.info;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerSequence;

import java.math.BigInteger;

/**
 * <code>EcDomainParams</code> is an assistance class. It models a domain
 * parameter sequence of three integers, an optional fourth integer and an
 * optional {@link FieldInfo} for parsing and encoding purposes.
 */
public class EcDomainParams extends DerSequence {
    /**
     * cofactor and fieldInfo are the fields this class may set to null; their getters then return
     * null.
     */
    private DerInteger coefficientA, coefficientB, order, cofactor;
    private FieldInfo fieldInfo;

    public EcDomainParams() {
        coefficientA = new DerInteger();
        coefficientB = new DerInteger();
        order = new DerInteger();
        cofactor = new DerInteger();
        fieldInfo = new FieldInfo();
    }

    /**
     * A null cofactor leaves that field null and a null fieldInfo is stored as given; each is then
     * left out when encoding.
     */
    public EcDomainParams(BigInteger a, BigInteger b, BigInteger order,
            BigInteger cofactor, FieldInfo fieldInfo) {
        coefficientA = new DerInteger(a);
        coefficientB = new DerInteger(b);
        this.order = new DerInteger(order);
        if (cofactor != null) {
            this.cofactor = new DerInteger(cofactor);
        }
        this.fieldInfo = fieldInfo;
    }

    public BigInteger getCoefficientA() {
        return coefficientA.getValue();
    }

    public BigInteger getCoefficientB() {
        return coefficientB.getValue();
    }

    public BigInteger getOrder() {
        return order.getValue();
    }

    public BigInteger getCofactor() {
        return (cofactor != null) ? cofactor.getValue() : null;
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }

    protected void decodeContents(DerDecoder derDec) throws ASN1Exception {
        coefficientA.decode(derDec);
        coefficientB.decode(derDec);
        order.decode(derDec);
        // Peeking does not consume, so if the next element is not an INTEGER, for example a
        // SEQUENCE with tag 16, cofactor is dropped and that element is left for the check below.
        if (derDec.peekTag() != 2) { // the INTEGER j is optional
            cofactor = null;
        }
        if (cofactor != null) {
            cofactor.decode(derDec);
        }
        // When input ends after the integers, peekTag returns -1 rather than 16, so fieldInfo
        // becomes null.
        if (derDec.peekTag() != 16) { // the SEQUENCE of validation parameters is optional
            fieldInfo = null;
        }
        if (fieldInfo != null) {
            fieldInfo.decode(derDec);
        }
    }

    /**
     * Writes the same order decodeContents reads, leaving out null optional parts.
     */
    protected void encodeContents(DerEncoder encoder)
            throws ASN1EncodingException {
        coefficientA.encode(encoder);
        coefficientB.encode(encoder);
        order.encode(encoder);
        if (cofactor != null) {
            cofactor.encode(encoder);
        }
        if (fieldInfo != null) {
            fieldInfo.encode(encoder);
        }
    }

}
