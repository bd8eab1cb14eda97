/*
 * Converts between the ASN.1 Parameters object and a flat Object array, in both directions.
 * toParameters builds Parameters from the array: null gives the NULL choice, a String gives the
 * OID choice, and otherwise the Integer at index 0 picks a prime-field or characteristic-two
 * DomainParameters. toArray does the reverse. It returns null for the NULL tag, a one-element
 * array holding the curve OID for the OID tag, and an 8-, 9-, 10- or 12-element array for explicit
 * parameters. Both methods use the same index layout, so changing a slot in one needs the same
 * change in the other.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.DerBitString;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerNull;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

class ParametersArrayCodec {

    /**
     * Expected layout: [0] Integer field type, [1] coefficient a, [2] coefficient b, [3] seed or
     * null, [4] order, [5] base bytes, [6] Integer cofactor, [7] prime bytes for type 1 or Integer
     * degree otherwise. For characteristic two, [8] holds an Integer basis kind, followed by its
     * values. Elements of the wrong type raise ClassCastException, and a non-null empty array
     * raises ArrayIndexOutOfBoundsException.
     */
    public static Parameters toParameters(Object[] param) {
	Parameters parm = null;
	if (param == null) {
	    parm = new Parameters(new DerNull());
	} else if (param[0] instanceof String) {
	    parm = new Parameters((String)param[0]);
	} else {
	    DomainParameters domainParam = null;
	    // Any value other than 1 is handled as a characteristic-two field.
	    int type = ((Integer)param[0]).intValue();
	    
	    if (type == 1) {
		domainParam = new DomainParameters(1,
						   (byte[])param[1],
						   (byte[])param[2],
						   (byte[])param[3],
						   (byte[])param[4],
						   (byte[])param[5],
						   (Integer)param[6],
						   (byte[])param[7]);
	    } else {
		Integer basisValues[] = null;
		// Kind 3 carries three Integers at indices 9 to 11, and kind 2 carries one at index 9. Any
		// other kind leaves basisValues null, which DomainParameters turns into a NULL-parameter
		// basis. For example, {2, a, b, null, n, G, 2, 163, 3, 7, 6, 3} yields degree 163 with
		// basis values 7, 6, 3.
		int binType = ((Integer)param[8]).intValue();
		if (binType == 3){
		    basisValues = new Integer[3];
		    basisValues[0] = (Integer)param[9];
		    basisValues[1] = (Integer)param[10];
		    basisValues[2] = (Integer)param[11];
		} else if (binType == 2) {
		    basisValues = new Integer[1];
		    basisValues[0] = (Integer)param[9];
		}
		domainParam = new DomainParameters(1,
						   (byte[])param[1],
						   (byte[])param[2],
						   (byte[])param[3],
						   (byte[])param[4],
						   (byte[])param[5],
						   (Integer)param[6],
						   (Integer)param[7],
						   basisValues);
	    }
	    parm = new Parameters(domainParam);
	}
	return parm;
    }

    /**
     * Returns null both for a null argument and for the NULL choice, so callers cannot tell these
     * two cases apart.
     */
    public static Object[] toArray(Parameters parm) {
	Object param[] = null;
	if (parm == null) {
	    return null;
	}
	if (parm.typeTag() == 5) {  /* NULL tag: implicitlyCA */
	    return null;
	} else if (parm.typeTag() == 6) { /* OID tag: named curve */
	    param = new Object[1];
	    param[0] = parm.getCurveOid();
	} else { /* explicit domain parameters */

	    DomainParameters dps = parm.getNamedCurve();

	    FieldId fieldId = dps.getFieldId();
	    CurveParams curve = dps.getCurve();
	    DerOctetString order = dps.getOrder();
	    DerInteger base = dps.getBase();
	    DerInteger cofactor = dps.getCofactor();

	    if (fieldId.getFieldType().equals(FieldId.PRIME_FIELD)) {
		param = new Object[8];
		param[0] = new Integer(1);
		try {
		    // The prime INTEGER is turned into octets by Conversion.I2OSP, and any
		    // ConversionException is rethrown as an unchecked IllegalArgumentException.
		    param[7] = Conversion
			.I2OSP(((DerInteger)fieldId.getFieldParams()).getValue(), 
			       -1);
		} catch (ConversionException e) {
		    throw new IllegalArgumentException(e.getMessage());
		}
	    } else {
		Characteristic2Field c2Field = 
		    (Characteristic2Field)fieldId.getFieldParams();

		DerObjectIdentifier basis = c2Field.getBasis();
		if (basis.equals(Characteristic2Field.PP_BASIS)) {
		    // The array length follows the basis: 12 for three basis values, 10 for one, and 9
		    // when the basis has none. So param.length tells the reader how many slots after index
		    // 8 are filled.
		    param = new Object[12];
		    IntegerTriple trinomial = 
			(IntegerTriple)c2Field.getBasisParams();
		    param[8] = new Integer(3);
		    param[9] = new Integer(
				 trinomial.getValue(0).getValue().intValue());
		    param[10] = new Integer(
				 trinomial.getValue(1).getValue().intValue());
		    param[11] = new Integer(
				 trinomial.getValue(2).getValue().intValue());
		} else if (basis.equals(Characteristic2Field.TP_BASIS)) {
		    param = new Object[10];
		    param[8] = new Integer(2);
		    param[9] = new Integer(((DerInteger)
					    c2Field.getBasisParams()).getValue()
					   .intValue());

		} else {
		    param = new Object[9];
		    param[8] = new Integer(1);
		}
		param[0] = new Integer(2);
		param[7] = new Integer(
			       c2Field.getDegree().getValue().intValue());
	    }
	    // This shared tail fills slots 1 to 6 for both field types. Slot 3 is null when the curve
	    // carries no seed.
	    DerBitString seed = curve.getSeed();

	    param[1] = curve.getCoefficientA().getContents();
	    param[2] = curve.getCoefficientB().getContents();
	    param[3] = (seed == null)? null : seed.getContents();
	    param[4] = order.getContents();
	        
	    try {
		param[5] = Conversion.I2OSP(base.getValue(), -1);
	    } catch (ConversionException e) {
		throw new IllegalArgumentException(e.getMessage());
	    }
	    // The cofactor is narrowed with intValue, so only values within int range survive
	    // unchanged.
	    param[6] = new Integer(cofactor.getValue().intValue());
	}
	return param;
    }
}
