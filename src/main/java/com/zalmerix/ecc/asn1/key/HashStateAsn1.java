/*
 * Wraps a key-state record as a DER SEQUENCE. The inherited EcKeyHeader fields (version and
 * AlgorithmIdentifier) come first, followed by a nested Components SEQUENCE holding one INTEGER, a
 * SEQUENCE OF INTEGER and an OCTET STRING. Encoding and decoding both handle the header first and
 * the nested sequence second, so the order of the super call and the components call fixes the
 * field order in the stream. The getters read straight from the nested objects, so they return
 * either the constructor arguments or the last decoded input.
 */
package com.zalmerix.ecc.asn1.key;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.asn1.der.DerSequenceOf;

import java.math.BigInteger;

public class HashStateAsn1 extends EcKeyHeader {
    protected Components components;

    public HashStateAsn1(
            DerObjectIdentifier oid,
            BigInteger privValue,
            BigInteger[] bArray,
            byte[] byteArray) {
        // The header version is always 1 for objects built from values; a decoded object keeps
        // whatever version the input carries.
        super(1, oid);
        components = new Components(privValue, bArray, byteArray);
    }

    public HashStateAsn1() {
        // This form is the decode target: the nested objects stay empty until decodeContents fills
        // them.
        components = new Components();
    }

    public BigInteger getPrivateValue() {
        return components.getPrivateValue();
    }

    public BigInteger[] getIntegers() {
        return components.getIntegers();
    }

    public byte[] getBytes() {
        return components.getBytes();
    }

    protected void decodeContents(DerDecoder decoder) throws ASN1Exception {
        super.decodeContents(decoder);
        components.decode(decoder);
    }

    protected void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        super.encodeContents(encoder);
        components.encode(encoder);
    }

    // components ::= SEQUENCE { INTEGER, SEQUENCE OF INTEGER, OCTET STRING }
    protected static class Components extends DerSequence {
        protected DerInteger privateValue;
        protected DerSequenceOf integers;
        protected DerOctetString encoded;

        public BigInteger[] getIntegers() {
            // A null integers list gives an empty array rather than an error. Each element is cast
            // to DerInteger, so any other element type would throw ClassCastException.
            int n = (integers != null ? integers.size() : 0);
            BigInteger result[] = new BigInteger[n];
            for (int i = 0; i < n; i++) {
                result[i] = ((DerInteger) integers.get(i)).getValue();
            }
            return result;
        }

        public byte[] getBytes() {
            return encoded.getContents();
        }

        public Components() {
            privateValue = new DerInteger();
            integers = new DerSequenceOf(new DerInteger()) {
            };
            encoded = new DerOctetString();
        }

        public Components(BigInteger privValue, BigInteger[] bArray, byte[] byteArray) {
            privateValue = new DerInteger(privValue);
            integers = new DerSequenceOf(new DerInteger()) {
            };
            // bArray must be non-null. Its values are added in order, so getIntegers returns them
            // in that same order.
            for (int i = 0; i < bArray.length; i++) {
                integers.add(new DerInteger(bArray[i]));
            }
            encoded = new DerOctetString(byteArray);
        }

        protected void decodeContents(DerDecoder decoder) throws ASN1Exception {
            // Fields are read in the same order encodeContents writes them, and reordering either
            // side breaks round trips.
            privateValue.decode(decoder);
            integers.decode(decoder);
            encoded.decode(decoder);
        }

        protected void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
            privateValue.encode(encoder);
            integers.encode(encoder);
            encoded.encode(encoder);
        }

        public BigInteger getPrivateValue() {
            return privateValue.getValue();
        }
    }
}
