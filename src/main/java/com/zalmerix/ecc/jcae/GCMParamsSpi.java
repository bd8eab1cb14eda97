/*
 * Holds GCM parameters (IV, optional additional authenticated data and tag length) for the JCA
 * AlgorithmParameters framework. They are set either from a GCMParameterSpec or by decoding ASN.1
 * bytes with GCMParameters. They are read back as a new spec, as encoded bytes or as hex text.
 * zeroize wipes the arrays, and finalize calls it if nothing else has.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.GCMParameters;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.spec.GCMParameterSpec;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

/**
 * Algorithm parameters for GCM: IV, additional authenticated data and tag length.
 */
public class GCMParamsSpi extends AlgorithmParametersSpi implements Zeroizeable {
	private byte[] iv;
	private byte[] aad;
	private int tagLength;
    private boolean zeroized = false;

	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		// Only GCMParameterSpec is accepted; any other spec, including null, fails the instanceof
		// test and is rejected.
		if (paramSpec instanceof GCMParameterSpec) {
			GCMParameterSpec gcmPS = (GCMParameterSpec)paramSpec;
			this.iv = gcmPS.getIV();
			this.aad = gcmPS.getAAD();
			this.tagLength = gcmPS.getTagLength();
		} else {
			throw new InvalidParameterSpecException("Invalid parameter spec");
		}
	}

	protected void engineInit(byte[] params) throws IOException {
		try {
			GCMParameters algParams = new GCMParameters();
			algParams.decode(params);
			iv = algParams.getIv();
			aad = algParams.getAdditionalData();
	    	tagLength = algParams.getTagLength();
	    } catch (ASN1Exception asne) {
	        // ASN.1 decode errors are rethrown as IOException, the only checked type this engine
	        // method declares.
	        throw new IOException(asne.getMessage());
	    }
	}

	protected void engineInit(byte[] params, String format) throws IOException {
		// format is ignored
		engineInit(params);
	}

    static Class cachedGcmParameterSpecClass = null;
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {
		// The request passes only when paramSpec is GCMParameterSpec or a subclass of it, so
		// asking for AlgorithmParameterSpec itself fails. The spec class is loaded by name once
		// and then cached in the static field.
		if (paramSpec != null && (cachedGcmParameterSpecClass != null ? cachedGcmParameterSpecClass : (cachedGcmParameterSpecClass = loadClass("com.zalmerix.ecc.spec.GCMParameterSpec"))).isAssignableFrom(paramSpec)) {
			return new GCMParameterSpec(iv, aad, tagLength);
		}
		throw new InvalidParameterSpecException("Invalid parameter spec class");
	}

	protected byte[] engineGetEncoded() throws IOException {
		GCMParameters params = new GCMParameters(iv, aad, tagLength);
		return params.encode();
	}

	protected byte[] engineGetEncoded(String format) throws IOException {
		return engineGetEncoded();
	}

	protected String engineToString() {
		return "IV: " + Conversion.OS2Hex(iv, 2) + "\n" +
		       "AAD: " + ((aad == null) ? "null" : Conversion.OS2Hex(aad, 2)) + "\n" +
		       "tag length: " + tagLength;
	}
	
	public String toString() {
		return engineToString();
	}
	
    public boolean isZeroized()
    {
		return zeroized;
    }
    
    public boolean testZeroizationState() {
		return zeroized;
    }
    
    public boolean canReuse() {
        return false;
    }

	/**
	 * The arrays are cleared in place rather than dropped, and a null IV or AAD is skipped. The
	 * flag lets later isZeroized calls and finalize see that the wipe happened.
	 */
	public void zeroize() throws FIPSException {
		if (iv != null) {
			Arrays.fill(iv, (byte)0);
		}
		if (aad != null) {
			Arrays.fill(aad, (byte)0);
		}
		tagLength = 0;
		zeroized = true;
	}
	
    protected void finalize() throws Throwable {
    	super.finalize();
    	if (!isZeroized()) {
    		zeroize();
    	}
    }
    
    /**
     * A missing class becomes NoClassDefFoundError, an unchecked Error, so engineGetParameterSpec
     * need not declare ClassNotFoundException.
     */
    static Class loadClass(String clsName) {
        Class cls = null;
        try {
            cls = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }  
        return cls;
    }    
}
