/*
 * Holds DSA domain parameters p, q and g for the JCA parameters framework. They are filled either
 * from a DSAParameterSpec or from DER bytes decoded through CurveParams. They are handed back as a
 * DSAParameterSpec or re-encoded with that same CurveParams layout. The three BigIntegers are the
 * only state the init, get and encode methods share, so an engineInit overload (or the
 * three-argument constructor) must run before they are read. Zeroizing replaces all three with
 * zero and marks the object; finalize does this if it has not yet happened.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.encoding.keys.CurveParams;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAAlgParamsSpi extends AlgorithmParametersSpi implements Zeroizeable {
    private BigInteger prime;

    private BigInteger subgroupOrder;

    private BigInteger generator;

    private boolean zeroized = false;

    public DSAAlgParamsSpi() {
    }

    public DSAAlgParamsSpi(final BigInteger p, final BigInteger sg, final BigInteger g) {
        this.prime = p;
        this.subgroupOrder = sg;
        this.generator = g;

    }

    protected void engineInit(final AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (paramSpec instanceof DSAParameterSpec) {
            final DSAParameterSpec algParamSpec = (DSAParameterSpec) paramSpec;

            this.prime = algParamSpec.getP();
            this.subgroupOrder = algParamSpec.getQ();
            this.generator = algParamSpec.getG();

        }
        else {
            final String msg = "Invalid parameter spec";
            throw new InvalidParameterSpecException(msg);
        }
    }

    /**
     * CurveParams serves as a plain three-integer container here: coefficient A carries p,
     * coefficient B carries q and the cofactor slot carries g, matching the order engineGetEncoded
     * writes, so an encoding read back yields the same triple.
     */
    protected void engineInit(final byte[] encodedParams) throws IOException {
        try {
            final CurveParams dsp = new CurveParams();
            dsp.decode(encodedParams);

            this.prime = dsp.getCoefficientA();
            this.subgroupOrder = dsp.getCoefficientB();
            this.generator = dsp.getCofactor();

        }
        catch (ASN1Exception ae) {
            // ASN.1 decoding failures surface as the IOException this engine method declares; the
            // ASN1Exception itself is not attached.
            throw new IOException("ASN1ParsingException");
        }
    }

    protected void engineInit(final byte[] encodedParams, final String decodingMethod)
            throws IOException {
        // The decoding method name is ignored, so every format goes through the same CurveParams
        // parse.
        this.engineInit(encodedParams);
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(final Class paramSpecClass)
            throws InvalidParameterSpecException {
        // Accepts DSAParameterSpec or any subclass of it; a null class or an unrelated spec type
        // falls through to the exception. The Class object is looked up on first use and kept in
        // the static field.
        if (paramSpecClass != null && (dsaParameterSpecClass == null ? (dsaParameterSpecClass = 
                DSAAlgParamsSpi.loadClass("java.security.spec.DSAParameterSpec"))
                : dsaParameterSpecClass).isAssignableFrom(
                        paramSpecClass)) {
            AlgorithmParameterSpec returnParamSpec = new DSAParameterSpec(
                    this.prime, this.subgroupOrder, this.generator);
            return returnParamSpec;
        }
        else {
            final String msg = "Invalid parameter spec";
            throw new InvalidParameterSpecException(msg);
        }
    }

    protected byte[] engineGetEncoded() throws IOException {

        final CurveParams dib = new CurveParams(this.prime,
                this.subgroupOrder, this.generator);

        return dib.encode();
    }

    protected byte[] engineGetEncoded(final String encodeMethod) throws IOException {
        return this.engineGetEncoded();
    }

    protected String engineToString() {
        return "P: " + this.prime.toString(16) + "\nQ: " + this.subgroupOrder.toString(16) + "\nG: "
                + this.generator.toString(16);
    }

    public String toString() {
        return this.engineToString();
    }

    public boolean isZeroized() {
        return this.zeroized;
    }

    public boolean testZeroizationState() {
        return this.zeroized;
    }

    public boolean canReuse() {
        return false;
    }

    /**
     * References are replaced with BigInteger.ZERO rather than null, so later getters return zeros
     * instead of failing.
     */
    public void zeroize() throws FIPSException {

        this.prime = BigInteger.ZERO;
        this.subgroupOrder = BigInteger.ZERO;
        this.generator = BigInteger.ZERO;
        this.zeroized = true;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if (!this.isZeroized()) zeroize();
    }

    /**
     * Loads the named class.
     * 
     * @param n the fully qualified class name
     * @return the loaded class
     */
    static Class loadClass(final String n) {
        try {
            return Class.forName(n);
        } catch (ClassNotFoundException cnf) {
            // Rethrows the checked lookup failure as an Error, so callers need not declare it.
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }
    
    static Class dsaParameterSpecClass;

}
