package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.scheme.CurveList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * An Elliptic Curve Public Key Specification: a point on the curve together
 * with the elliptic curve domain parameters it belongs to.
 */
public class ECPublicKeySpec extends ECKeySpec implements Zeroizeable, ECPublicKey, Serializable {

    private static final long serialVersionUID = 6412621346991576925L;
    /**
     *  The point on the elliptic curve produced using the specs. of the 
     *  "this.params" variable.
     */
    private PointParams point = null;

    /**
     *  Elliptic curve domain parameters
     */
    private ECParams    params = null;
    private int         codecVersion;
    private int         encodingForm;
    //  not serialized, created again on demand
    private transient CryptoCodec cachedCodec = null;
    private boolean zeroized = false;

    /**
     * Standard and most common constructor for the ECPublicKeySpec object.
     * Only throws an Illegal Argument exception if the point parameter is
     * null.
     */
    public ECPublicKeySpec(int codecVersion, int encodingForm, PointParams point, ECParams params) {
        this.codecVersion = codecVersion;
        this.encodingForm = encodingForm;

        if(point == null){
            throw new IllegalArgumentException("parameters cannot be null.");
        }

        this.point = point;
        this.params = params;
    }

    /**
     * Constructor for this object using an encoded octet string and a
     * codec to instantiate the object.
     * A simple instantiation call which invokes the init method.
     */
    public ECPublicKeySpec(int codecVersion, int encodingForm, ECParams params, byte[] data, int offset, int length) {
        init(codecVersion, encodingForm, params, data, offset, length);
    }

    /**
     * Initializes this object from an encoded octet string using the
     * public key codec.
     */
    public void init(int codecVersion, int encodingForm, ECParams params, byte[] data, int offset, int length) {

        this.codecVersion = codecVersion;
        this.encodingForm = encodingForm;
        this.params = params;

        //  get OID of provided params
        String goodOID = null;
        if (params != null){
            goodOID = params.getOID();
        }

        this.codec().init(CryptoCodec.DECODE, goodOID == null ? null : new Object[]{goodOID});
        Object[] decodedEncodedParams = this.codec().codecToObject(data, offset, length, true);
        String theOID = decodedEncodedParams[1].toString();

        if(theOID.equals("ECParameters")) {
            throw new IllegalArgumentException("cannot decode full params");
        }

        //  look the parameters up by the decoded curve name
        if(theOID.equals("ImplicitlyCA") || goodOID == null || !theOID.equals(goodOID)) {
            this.params = CurveList.byName(theOID);
        }

        byte[] tmp = (byte[])decodedEncodedParams[2];
        this.point = new PointSpec(tmp, 0, tmp.length, this.params);
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        os.writeObject(new Integer(codecVersion));
        os.writeObject(new Integer(encodingForm));

        ECParams params = getECParams();
        os.writeObject(new Integer(params.getCofactor()));
        os.writeObject(params.getA());
        os.writeObject(params.getB());
        os.writeObject(params.getPoint().getX());
        os.writeObject(params.getPoint().getY());
        os.writeObject(params.getPointOrder());
        os.writeObject(params.getOID());
        if(params.getSeed() != null) {
            os.writeObject(new Boolean(true));
            os.writeObject(params.getSeed());
        } else {
            os.writeObject(new Boolean(false));
        }
        if(params instanceof F2mParameterSpec) {
            os.writeObject("F2m");
            os.writeObject(new Integer(((F2mParameterSpec)params).getSize()));
            os.writeObject(((F2mParameterSpec)params).getName());
            os.writeObject(((F2mParameterSpec)params).getBasis());
        } else {
            os.writeObject("Fp");
            os.writeObject(((FpParameterSpec)params).getPrime());
            os.writeObject(((FpParameterSpec)params).getName());
        }

        os.writeObject(getEncoded());
    }

    private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
        try {
            readFields(is);
        } catch (Exception e) {
            e.printStackTrace();
            throw (IOException) new IOException(e.toString()).initCause(e);
        }
    }

    private void readFields(ObjectInputStream is) throws IOException, ClassNotFoundException{
        int codecVersion = ((Integer)is.readObject()).intValue();
        int encodingForm = ((Integer)is.readObject()).intValue();
        FFParameterSpec params = null;
        int cf = ((Integer)is.readObject()).intValue();
        byte[] a = (byte[])is.readObject();
        byte[] b = (byte[])is.readObject();
        byte[] x = (byte[])is.readObject();
        byte[] y = (byte[])is.readObject();
        byte[] order = (byte[])is.readObject();
        String oid = (String)is.readObject();
        boolean hasSeed = ((Boolean)is.readObject()).booleanValue();
        byte[] seed = null;
        if(hasSeed) {
            seed = (byte[])is.readObject();
        }
        String fieldType = (String)is.readObject();
        if(fieldType.equals("F2m")) {
            int size = ((Integer)is.readObject()).intValue();
            String name = (String)is.readObject();
            int[] basis = (int[])is.readObject();
            params = new F2mParameterSpec(a, b, seed, x, y, order, cf, size, basis, name, oid);
        } else if(fieldType.equals("Fp")) {
            byte[] prime = (byte[])is.readObject();
            String name = (String)is.readObject();
            params = new FpParameterSpec(a, b, seed, x, y, order, cf, prime, name, oid);
        }
        byte[] encoded = (byte[])is.readObject();
        init(codecVersion, encodingForm, params, encoded, 0, encoded.length);
    }

    /**
     * Returns the encoded public key using this key's encoding form.
     *
     * @return the encoded public key.
     */
    public byte[] getEncoded(){
        return getEncoded(encodingForm);
    }

    /**
     * Returns the encoded public key using the given point encoding form.
     *
     * @return the encoded public key.
     */
    public byte[] getEncoded(int encodingForm){
        byte[] encodedPoint = point.getEncoded(encodingForm);

        String oid = null;
        if (params != null){
            oid = params.getOID();
        }
        this.codec().init(CryptoCodec.ENCODE, oid == null ? null : new Object[]{oid});
        return (byte[])this.codec().codecToObject(encodedPoint, 0, encodedPoint.length, true)[1];
    }

    /**
     * Returns the public key's elliptic curve parameters.<br>
     *
     * @return the public key's parameters used to generate this key.
     */
    public ECParams getECParams(){
        return this.params;
    }

    public byte[] getX() {
        return this.point.getX();
    }

    public byte[] getY() {
        return this.point.getY();
    }

    public PointParams getPoint() {
        return this.point;
    }

    public String toString(){
        if(point == null && params == null) {
            return "[ key: 0 params: 0 ]";
        }
        return new StringBuffer().append("[ key: ").append(point).append(" params: ").append(params).append(" ] ").toString();
    }

    public boolean equals(Object o) {
        if(o instanceof ECPublicKeySpec) {
            ECPublicKeySpec spec = (ECPublicKeySpec)o;
            return point.equals(spec.getPoint()) && (params == null ? spec.getECParams() == null : params.equals(spec.getECParams()));
        }
        return false;
    }

    public int hashCode() {
        return point == null ? 0 : Arrays.hashCode(point.getX());
    }

    public CryptoCodec codec() {
        if(cachedCodec == null) {
            cachedCodec = CryptoCodec.getInstance("ECPublicKey", codecVersion);
        }
        return cachedCodec;
    }

    public boolean isZeroized() {
        return zeroized;
    }

    public boolean testZeroizationState() {
        return zeroized;
    }

    public boolean canReuse() {
        return false;
    }

    public void zeroize()
            throws FIPSException {
        point = null;
        params = null;

        zeroized = true;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if(!isZeroized()) {
            zeroize();
        }
    }

}
