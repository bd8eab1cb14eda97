/*
 * Converts between the DER form of an EC private key and the result array of its ECCodec
 * superclass, passing SECG to the superclass. Encoding wraps the key bytes and the curve array in
 * an ECPrivateKey and DER-encodes it. Decoding parses the DER bytes and spreads the key's
 * parameters into result. ParametersArrayCodec carries the parameters between the array and ASN.1
 * forms in both directions.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerInputStream;
import com.zalmerix.ecc.asn1.der.DerOutputStream;
import com.zalmerix.ecc.codec.ECCodec;

import java.io.Serializable;

public class ECPrivateKeyCodec extends ECCodec implements Serializable {

    private static final long serialVersionUID = 2983396811512491332L;

    public ECPrivateKeyCodec() {
	super("SECG");
    }

    protected ECPrivateKeyCodec(String mod) {
	super(mod);
    }

    public int outputSize() {
	return 2;
    }

    /**
     * Slot 0 of every result names the format, so initResult must run before any other slot is
     * set.
     */
    protected void initResult(int sz) {
	super.initResult(sz);
	result[0] = "ECPrivateKey";
    }

    protected void encode() {
	initResult(outputSize());
	// Only the first doff bytes of data form the input; they are copied into an array of exactly
	// that length.
	byte encodedKey[] = new byte[doff];
	System.arraycopy(data, 0, encodedKey, 0, doff);

        Parameters params = ParametersArrayCodec.toParameters(curve);
	
	ECPrivateKey key = new ECPrivateKey(1, encodedKey, params, null);

	try {
	    DerOutputStream dos = new DerOutputStream();
	    key.encode(dos);
	    result[1] = dos.toByteArray();
	} catch (ASN1EncodingException e) {
	    throw new IllegalArgumentException("cannot encode key" +
					       e.getLocalizedMessage());
	}
    }

    protected void decode() {
	byte encodedKey[] = new byte[doff];
	System.arraycopy(data, 0, encodedKey, 0, doff);

	ECPrivateKey key = new ECPrivateKey();
	try {
	    key.decode(new DerInputStream(encodedKey));
	} catch (ASN1Exception e) {
	    throw new IllegalArgumentException("cannot decode key: " +
					       e.getLocalizedMessage());
	}

	Object[] param = ParametersArrayCodec.toArray(key.getParameters());

	// Result layout: [0] format, [1] parameter kind (ImplicitlyCA, a curve OID or ECParameters),
	// [2] private key bytes. For explicit parameters, the whole parameter array follows from slot
	// 3. A prime curve's 8-entry array therefore gives a result of 11 slots.
	if ((param == null) || (param.length == 1)) {
	    initResult(3);
	    if (param == null) { //implicitly CA
		result[1] = "ImplicitlyCA";
	    } else {    // named curve OID
		result[1] = param[0];
	    }
	} else {
	    initResult(3 + param.length);
	    result[1] = "ECParameters";
	    int paramPos = 3;
	    for (int j = 0; j < param.length; j++){
		result[paramPos++] = param[j];
	    }
	}
	// Slot 2 always holds the private key contents, whatever the parameter kind.
	result[2] = key.getPrivateKey().getContents();
    }
}
