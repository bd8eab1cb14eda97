/*
 * ASN.1 SEQUENCE describing a characteristic-two field: an INTEGER degree, a basis OID, and
 * parameters whose type depends on that OID. Decoding reads the degree and the OID first, then
 * creates the matching parameter object before decoding it. Encoding writes the three fields in
 * the same order.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerNull;
import com.zalmerix.ecc.asn1.der.DerObject;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerSequence;

public class Characteristic2Field extends DerSequence {

    public static final DerObjectIdentifier
    GN_BASIS = new DerObjectIdentifier("1.2.840.10045.1.2.3.1");
    public static final DerObjectIdentifier
    	TP_BASIS = new DerObjectIdentifier("1.2.840.10045.1.2.3.2");
    public static final DerObjectIdentifier
    	PP_BASIS = new DerObjectIdentifier("1.2.840.10045.1.2.3.3");

    DerInteger degree;
    DerObjectIdentifier basis;
    DerObject basisParams;
    
    /**
     * Used before decoding; basisParams stays null until decodeContents picks its type from the
     * decoded OID.
     */
    public Characteristic2Field() {
        degree = new DerInteger();
        basis = new DerObjectIdentifier();
    }

    /**
     * Basis code 1 selects GN_BASIS, 2 selects TP_BASIS, and any other value selects PP_BASIS.
     * basisParams is stored as given and is not checked against the chosen basis.
     */
    public Characteristic2Field(DerInteger degree, int basis,
				DerObject basisParams) {
	this.degree = degree;
	if (basis == 1) {
	    this.basis = GN_BASIS;
	} else if (basis == 2) {
	    this.basis = TP_BASIS;
	} else {
	    this.basis = PP_BASIS;
	}
	this.basisParams = basisParams;
    }

    public DerObjectIdentifier getBasis() {
	return basis;
    }

    public DerObject getBasisParams() {
	return basisParams;
    }

    public DerInteger getDegree() {
	return degree;
    }

    public void decodeContents(DerDecoder in) throws ASN1Exception {
        degree.decode(in);
        basis.decode(in);
        // GN takes a NULL, TP one INTEGER and PP an IntegerTriple. An unrecognised OID stops
        // decoding with ASN1Exception before any parameters are read.
        if (basis.equals(GN_BASIS)) {
            basisParams = new DerNull();
        } else if (basis.equals(TP_BASIS)) {
            basisParams = new DerInteger();
        } else if (basis.equals(PP_BASIS)) {
            basisParams = new IntegerTriple();
        } else {
	    throw new ASN1Exception("Decoding failed");
	}
	basisParams.decode(in);
    }

    public void encodeContents(DerEncoder out) throws ASN1EncodingException {
        degree.encode(out);
        basis.encode(out);
	basisParams.encode(out);
    }
}
