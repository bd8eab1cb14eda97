/*
 * ASN.1 SEQUENCE of a field-type OID followed by parameters whose type that OID selects: an
 * INTEGER for a prime field, or a Characteristic2Field for a characteristic-two field. Decoding
 * must read the OID first to choose the parameter object, and encoding writes both in the same
 * order.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerObject;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerSequence;

public class FieldId extends DerSequence {

    public static DerObjectIdentifier PRIME_FIELD = 
	new DerObjectIdentifier("1.2.840.10045.1.1");

    public static DerObjectIdentifier CHARACTERISTIC_TWO_FIELD = 
	new DerObjectIdentifier("1.2.840.10045.1.2");

    DerObjectIdentifier fieldType;
    DerObject fieldParams;

    public FieldId() {
        fieldType = new DerObjectIdentifier();
    }

    /**
     * Type 1 selects PRIME_FIELD and any other value selects CHARACTERISTIC_TWO_FIELD. A null
     * fieldParams leaves the field unset.
     */
    public FieldId(int type, DerObject fieldParams) {
        if (type == 1) {
            fieldType = PRIME_FIELD;
        } else {
            fieldType = CHARACTERISTIC_TWO_FIELD;
        }
	if (fieldParams != null) {
	    this.fieldParams = fieldParams;
	}
    }

    public void decodeContents(DerDecoder in) throws ASN1Exception {
        fieldType.decode(in);

        // An unrecognised field OID stops decoding with ASN1Exception, and no parameters are read.
        if (fieldType.equals(PRIME_FIELD)) {
            fieldParams = new DerInteger();
        } else if (fieldType.equals(CHARACTERISTIC_TWO_FIELD)) {
            fieldParams = new Characteristic2Field();
        } else {
	    throw new ASN1Exception("Decoding failed");
	}
	fieldParams.decode(in);
    }

    public void encodeContents(DerEncoder out) throws ASN1EncodingException {
        fieldType.encode(out);
        fieldParams.encode(out);
    }

    public DerObjectIdentifier getFieldType() {
	return fieldType;
    }

    public DerObject getFieldParams() {
	return fieldParams;
    }
}
