/*
 * Holds RC2 cipher parameters, an IV and an effective key size in bits, for the JCA
 * AlgorithmParameters API. Values come in from an RC2ParameterSpec or IvParameterSpec, or from DER
 * bytes decoded by RC2CBCParameter. They go out as a spec, or as bytes re-encoded by the same
 * class. Every stored IV is a private copy, so later changes to the caller's array do not reach
 * this object. zeroize wipes the IV and key size, and finalize calls it if nothing else did.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.ArrayCopy;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class RC2ParamsSpi extends AlgorithmParametersSpi implements Zeroizeable {
    private byte[] iv;
    private int effectiveKeyBits;
    private boolean zeroized=false;
    
    /**
     * Loaded lazily and cached by engineGetParameterSpec on first use; shared by all instances, as
     * is ivSpecClass.
     */
    static Class rc2SpecClass;
    static  Class ivSpecClass;
    

    public RC2ParamsSpi() {}


    public RC2ParamsSpi(int effectiveKeyBits, byte[] iv) {
	this.effectiveKeyBits=effectiveKeyBits;
	setIv(iv);
    }

    /**
     * Copies the given IV; a null IV yields a fresh eight-byte array, so encoding and spec
     * creation always have an array to work with.
     */
    private final void setIv(byte[] iv) {
	if (iv!=null) {
	    this.iv=ArrayCopy.copyBytes(iv);
	} else {
	    this.iv=new byte[8];
	}
    }
	
    protected void engineInit(AlgorithmParameterSpec paramSpec)  throws InvalidParameterSpecException {

	if (paramSpec instanceof RC2ParameterSpec) {
	    RC2ParameterSpec p=(RC2ParameterSpec)paramSpec;
	    setIv(p.getIV());
	    this.effectiveKeyBits=p.getEffectiveKeyBits();
	} else if (paramSpec instanceof IvParameterSpec) {
	    setIv(((IvParameterSpec)paramSpec).getIV());
	    // An IvParameterSpec carries no key size, so 128 bits is assumed.
	    this.effectiveKeyBits=128;
	} else {
	    throw new InvalidParameterSpecException("Invalid parameter spec");
	}

    }

    /**
     * A parse failure becomes an IOException carrying the parser's message; the fields change only
     * after decode returns.
     */
    protected void engineInit(byte[] params) throws IOException {
	try {
	    RC2CBCParameter p= new RC2CBCParameter();
	    p.decode(params);
	    setIv(p.getIV());
	    this.effectiveKeyBits=p.getSize();
	} catch(ASN1Exception eax) {
	    throw new IOException("ASN1ParsingException: "+
				  eax.getMessage());
	}

    }
    
    protected void engineInit(byte[] params, String format) 
	throws IOException {
	// The format name is ignored, and every format is treated as the DER encoding.
	engineInit(params);
    }


    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // A null class, or any RC2ParameterSpec type, gets the full spec. An IvParameterSpec type
        // gets the IV alone. Any other class is rejected.
        if (paramSpec!=null && !(rc2SpecClass!=null ? rc2SpecClass : (rc2SpecClass=loadClass("javax.crypto.spec.RC2ParameterSpec"))).isAssignableFrom(paramSpec)) {
            if (paramSpec!=null && (ivSpecClass!=null ? ivSpecClass : (ivSpecClass=loadClass("javax.crypto.spec.IvParameterSpec"))).isAssignableFrom(paramSpec)) {
                return new IvParameterSpec(iv);
            } else
                throw new InvalidParameterSpecException("Invalid parameter spec class");
        }
	return new RC2ParameterSpec(effectiveKeyBits, iv);
    }

    protected byte[] engineGetEncoded() throws IOException {
	RC2CBCParameter p=new RC2CBCParameter(effectiveKeyBits, iv);
	return p.encode();
    }

    /**
     * The format name is ignored here too.
     */
    protected byte[] engineGetEncoded(String format) throws IOException {
	return engineGetEncoded();
    }

    protected String engineToString() {
	return "iv: "+Conversion.OS2Hex(iv, 2)+
	    "\neffectiveKeyBits: "+effectiveKeyBits;
    }


    
    public boolean isZeroized() {
	return zeroized;
    }


    public boolean testZeroizationState() {
	return zeroized;
    }
    
    /**
     * Instances are never reported as reusable.
     */
    public boolean canReuse() {
	return false;
    }

    /**
     * Afterwards the object reports itself zeroized, and its IV bytes and key size read zero.
     */
    public void zeroize() throws FIPSException {
	Arrays.fill(iv, (byte)0);
	effectiveKeyBits=0;
	zeroized=true;
    }

    protected void finalize() throws Throwable {
	super.finalize();
	if (!isZeroized()) 
	    zeroize();
    }

    
    
    public String toString() {
	return engineToString();
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
