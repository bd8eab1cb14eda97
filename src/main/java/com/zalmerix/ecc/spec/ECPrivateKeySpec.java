package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.Parameters;
import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.scheme.CurveList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * A class for representing an EC Private Key.
 */
public class ECPrivateKeySpec extends ECKeySpec implements Zeroizeable, ECPrivateKey, Serializable {
    
    private static final long serialVersionUID = -7316588176791738290L;
        
    private byte [] exp;	
    private ECParams params;
    private int codecId;
    private transient CryptoCodec cachedCodec = null;
    private boolean zeroized = false;

    /**
     * Default ECPrivateKeySpec constructor.
     */
    public ECPrivateKeySpec () {
    }


    /**
     * ECPrivateKeySpec constructor to initialize the fields of the key 
     * 
     * @param codecId ID of codec to use to handle conversion
     * @param exp the "exponent" as an integer
     * @param params ECParams
     */
    public ECPrivateKeySpec (int codecId, BigInteger exp, ECParams params) {
	this.codecId = codecId;
	this.params = params;
	byte [] bytes = exp.toByteArray();
	int off;
	for (off = 0; off < bytes.length; off++) {
            if (bytes[off] != 0) {
                break;
            }
	}
	this.exp = new byte[params.getPointOrder().length];
	// right-align the value, padding with leading zeros
	int padLen = (this.exp.length - (bytes.length-off));
	System.arraycopy(bytes, off, this.exp, padLen, bytes.length-off);
    }

    /**
     * ECPrivateKeySpec constructor to initialize the fields of the key 
     * 
     * @param codecId ID of codec to use to handle conversion
     * @param params ECParams
     * @param encoding encoding
     * @param offset offset in encoding to start
     * @param length number of bytes to use in encoding
     */
    public ECPrivateKeySpec(int codecId, ECParams params, byte []encoding,
            int offset, int length) {

        init(codecId, params, encoding, offset, length);
    }


    /**
     * Initialize the fields of the key representing by this object,
     * using the codec derived from <code>codecId</code>.
     * 
     * @param codecId ID of codec to use to handle conversion
     * @param params ECParams
     * @param encoding encoding
     * @param offset offset in encoding to start
     * @param length number of bytes to use in encoding
     */
    public void init(int codecId, ECParams params, byte []encoding, int offset,
            int length) {
	this.codecId = codecId;
	this.params = params;
	String curveName = null;
	if (this.params != null) {
	    curveName = this.params.getOID();
	}
	// decode mode
	codec().init(CryptoCodec.DECODE,
                curveName == null ? null : new Object[] {curveName});

	Object []obj = codec().codecToObject(encoding, offset, length, true);

	// represent the exp field as byte []
	if (obj[2] instanceof DerOctetString) {
            this.exp = (byte[])((DerOctetString)(obj[2])).getContents();
        }
	else {
            this.exp = (byte[])(obj[2]);
        }
	// determine the curve identifier of the encoding
	String objid = null;
	if (obj[1] instanceof Parameters) {
	    DerObjectIdentifier temp = ((Parameters)obj[1]).getCurveOid();
	    if(temp != null) 
		objid = temp.toString();
	    else
		objid="noCurveInAsnOID";
	}  else {
	    objid = obj[1].toString();
        }
	// explicit curve parameters are not supported
	if (objid.equals("ECParameters")) {
	    throw new IllegalArgumentException("cannot decode full params");
        }
	// look the curve up by the decoded identifier when it is ImplicitlyCA,
	// when no curve name was given, or when it differs from the given one
	if (objid.equals("ImplicitlyCA") || 
		curveName == null || !objid.equals(curveName)) {
	    this.params = CurveList.byName(objid);
        }
    }


    /**
     * Writes the key and its curve parameters to the stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        
        // Write type and params
        out.writeObject(new Integer(codecId));
        ECParams params = this.getECParams();
        
        // Write ECParams
        out.writeObject(new Integer(params.getCofactor()));
        out.writeObject(params.getA());
        out.writeObject(params.getB());
        out.writeObject(params.getPoint().getX());
        out.writeObject(params.getPoint().getY());
        out.writeObject(params.getPointOrder());
        out.writeObject(params.getOID());        
        
        // Write optional byte seed
        if(params.getSeed() != null){
            out.writeObject(new Boolean(true));
            out.writeObject(params.getSeed());
        }else{
            out.writeObject(new Boolean(false));        
        }
        
        // Write String type
        if (params instanceof F2mParameterSpec){
            out.writeObject("F2m");
            out.writeObject(new Integer(params.getSize()));
            out.writeObject(((F2mParameterSpec)params).getName());
            out.writeObject(((F2mParameterSpec)params).getBasis());
                        
        }else{
            out.writeObject("Fp");
            out.writeObject(((FpParameterSpec)params).getPrime());
            out.writeObject(((FpParameterSpec)params).getName());
        }
        
        out.writeObject(getEncoded());
    }

    /**
     * Reads the key and its curve parameters from the stream.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        
        int codecId = ((Integer)in.readObject()).intValue();
        FFParameterSpec ffParams = null;
        
        // Read ECParams 
        int cofactor = ((Integer)in.readObject()).intValue();
        byte[] a = (byte[])in.readObject();
        byte[] b = (byte[])in.readObject();
        byte[] x = (byte[])in.readObject();
        byte[] y = (byte[])in.readObject();
        byte[] pointOrder = (byte[])in.readObject();
        String oid = (String)in.readObject();
        
        // Read optional byte seed
        byte[] seed = null;
        boolean hasSeed = ((Boolean)in.readObject()).booleanValue();
        if(hasSeed){
            seed = (byte[])in.readObject();
        }
        
        // Read type
        String type = (String)in.readObject();
        if (type.equals("F2m")){
            int m = ((Integer)in.readObject()).intValue();
            String name = (String)in.readObject();
            int[] indexes = (int[])in.readObject();
            ffParams = new F2mParameterSpec(a, b, seed, x, y, pointOrder, cofactor, m, indexes, name, oid);
        }else if (type.equals("Fp")){
            byte[] prime = (byte[])in.readObject();
            String name = (String)in.readObject();
            ffParams = new FpParameterSpec(a, b, seed, x, y, pointOrder, cofactor, prime, name, oid);
        }   
 
        byte[] encoding = (byte[])in.readObject();
        init(codecId, ffParams, encoding, 0, encoding.length);
    }

    /**
     * Get the ASN.1 encoding for this private key.
     * 
     * @return the ECPrivateKey
     */
    public byte [] getEncoded() {
	String curveName = null;
	if (this.params != null) {
	    curveName = this.params.getOID();
	}
	// encode mode
	codec().init(CryptoCodec.ENCODE,
                curveName == null ? null : new Object[] {curveName});
        return (byte [])codec().codecToObject(exp, 0, exp.length, true)[1];
    }
    
    /**
     * Get the ECParams; if none have been set, the ImplicitlyCA curve is used.
     * 
     * @return the ECParams for this private key.
     */
    public ECParams getECParams() {
        if (params == null) {
            params = CurveList.byName("ImplicitlyCA");
        }
        return params;
    }

    /**
     * Returns the key value as a byte array. 
     * @return the key value as a byte array. 
     */
    public byte [] getExp() {
        byte [] result = new byte[exp.length];
        System.arraycopy(exp, 0, result, 0, result.length);
        return result;
    }    
    
    /** 
     * Get a printable, human readable representation. 
     * @return a string containing the curve spec, with the key hidden
     */
    public String toString() {
        if (params == null)
            return "[ key: <hidden>" +
                " curve: 0 ]";
        else
            return "[ key: <hidden>" +
                " curve: " + params.toString() + " ] ";
    }
    

    /**
     * Override equals method to return true if two objects are 
     * considered to be identical. 
     * @param obj The other object to compare to.
     * @return true if the given objects are equivalent, false otherwise.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ECPrivateKeySpec))
            return false;
        
        ECPrivateKeySpec privkey = (ECPrivateKeySpec) obj;

        // check that the params are equal
        if (params == null || !params.equals(privkey.getECParams()))
            return false;

        // go through the bytes, not counting leading zeros
        int i;
        for (i=0; i< exp.length; i++)
            if (exp[i] != 0)
                break;
        int i2;
        for (i2=0; i2< privkey.exp.length; i2++)
            if (privkey.exp[i2] != 0)
                break;
        
        if ((exp.length-i) != (privkey.exp.length - i2))
            return false;
                 
        int i3 = exp.length-i;
        int i4 = 0;
        while (i3-- > 0) {
            ++i4;
            if (exp[exp.length-i4] != privkey.exp[privkey.exp.length-i4])
                return false;
        }
        return true;
    }

    /**
     * Hash code consistent with equals: based on the key bytes,
     * not counting leading zeros.
     * @return the hash code for this key.
     */
    public int hashCode() {
        if (exp == null)
            return 0;
        int i = 0;
        while (i < exp.length && exp[i] == 0)
            i++;
        int h = 1;
        for (; i < exp.length; i++)
            h = 31 * h + exp[i];
        return h;
    }


    /**
     * codec
     *
     * @return the CryptoCodec that should be used for this key
     */
    public CryptoCodec codec() {
        if (cachedCodec == null) {
            cachedCodec = CryptoCodec.getInstance("ECPrivateKey", codecId);
        }

        return cachedCodec;
    }


    /**
     * isZeroized
     * 
     * @return true if and only if this key has been zeroized
     */
    public boolean isZeroized () {
        return zeroized;
    }

    /**
     * testZeroizationState
     * 
     * @return true if and only if this key has been zeroized
     */
    public boolean testZeroizationState () {
        return zeroized;
    }

    /**
     * This object does not support reuse: once zeroized, always zeroized.
     * 
     * @return false
     */
    public boolean canReuse () {
        return false;
    }


    /**
     * Zeroize this private key: clears the key bytes and the curve parameters.
     * 
     * @throws FIPSException if there is a failure in zeroizing.
     */ 
    public void zeroize () throws FIPSException {
        Arrays.fill(exp, (byte) 0);
        params = null;
        zeroized = true;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if (!isZeroized()) {
            zeroize();
        }
    }
}
