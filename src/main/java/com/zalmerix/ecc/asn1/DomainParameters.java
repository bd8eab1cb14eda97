/*
 * ASN.1 SEQUENCE of elliptic-curve domain parameters: version, field identifier, curve
 * coefficients and seed, order, base and cofactor. The no-argument constructor allocates empty
 * components for decodeContents to fill. The other two constructors build a prime-field or
 * characteristic-two instance from raw values. Decoding and encoding walk the six components in
 * one fixed order, which must match the encoded form.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerNull;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;

public class DomainParameters extends DerSequence {

    DerInteger version;
    FieldId fieldId;
    CurveParams curve;
    DerOctetString order;
    DerInteger base;
    DerInteger cofactor;

    public DomainParameters() {
        version = new DerInteger();
        fieldId = new FieldId();
        curve = new CurveParams();
        order = new DerOctetString();
        base = new DerInteger();
        cofactor = new DerInteger();
    }

    /**
     * Prime-field form: the prime is wrapped as a DerInteger inside a type-1 FieldId. The base
     * bytes become an INTEGER and the order an OCTET STRING. cofactor must be non-null because it
     * is unboxed.
     */
    public DomainParameters(int version,
			    byte coeffA[],
			    byte coeffB[],
			    byte seed[],
			    byte order[],
			    byte base[],
			    Integer cofactor,
			    byte prime[]) {
	this.version = new DerInteger(version);
	this.fieldId = new FieldId(1, new DerInteger(prime));
	this.curve = new CurveParams(coeffA, coeffB, seed);
	this.order = new DerOctetString(order);
	this.base = new DerInteger(base);
	this.cofactor = new DerInteger(cofactor.intValue());
    }

    /**
     * Characteristic-two form: basisValues chooses the basis. Null means GN with NULL parameters,
     * length one means TP, and any other length means PP using the first three values. For
     * example, {7, 6, 3} with degree 163 gives a PP basis holding IntegerTriple(7, 6, 3). An array
     * of length 0 or 2 throws ArrayIndexOutOfBoundsException.
     */
    public DomainParameters(int version,
			    byte coeffA[],
			    byte coeffB[],
			    byte seed[],
			    byte order[],
			    byte base[],
			    Integer cofactor,
			    Integer fieldDegreeValue,	
			    Integer basisValues[]) {
	Characteristic2Field fp;
	DerInteger fieldDegree = new DerInteger(fieldDegreeValue.intValue());


	if (basisValues == null) {
	    fp = new Characteristic2Field(fieldDegree, 1,
				      new DerNull());
	} else if (basisValues.length == 1) {
	    fp = new Characteristic2Field(fieldDegree, 2, 
				      new DerInteger(basisValues[0].intValue()));
	} else { // assume length is 3
	    fp = new Characteristic2Field(fieldDegree, 3, 
				      new IntegerTriple(basisValues[0],
							basisValues[1],
							basisValues[2]));
	}

	FieldId fieldId = new FieldId(2, fp);
	this.version = new DerInteger(version);
	this.fieldId = new FieldId(2, fp);
	this.curve = new CurveParams(coeffA, coeffB, seed);
	this.order = new DerOctetString(order);
	this.base = new DerInteger(base);
	this.cofactor = new DerInteger(cofactor.intValue());
    }

    /**
     * Each component decodes in place, so this needs an instance from the no-argument constructor,
     * where every field is already allocated.
     */
    public void decodeContents(DerDecoder in) throws ASN1Exception {
        version.decode(in);
        fieldId.decode(in);
        curve.decode(in);
        order.decode(in);
        base.decode(in);
        cofactor.decode(in);
    }

    public void encodeContents(DerEncoder out) throws ASN1EncodingException {
        version.encode(out);
        fieldId.encode(out);
        curve.encode(out);
        order.encode(out);
        base.encode(out);
        cofactor.encode(out);
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public CurveParams getCurve() {
        return curve;
    }

    public DerOctetString getOrder() {
        return order;
    }

    public DerInteger getBase() {
        return base;
    }

    public DerInteger getCofactor() {
        return cofactor;
    }
}
