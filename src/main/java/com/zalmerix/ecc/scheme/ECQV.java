/*
 * Computes ECQV implicit-certificate values over prime or binary elliptic curves. init reads the
 * curve and hash name, sets up coordinate and scalar arithmetic, picks an operation from the mode
 * and, for two modes, the Class object in params[2], and stores the keys and certificate bytes it
 * needs. transformToObject then runs that operation and returns a private key, a public key or a
 * Boolean. Each operation hashes the certificate into a scalar below the point order and combines
 * it with stored keys by point or scalar arithmetic. init must come before transformToObject or
 * verify.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.NoSuchECTypeException;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.provider.EccPoint;
import com.zalmerix.ecc.provider.F2mPoint;
import com.zalmerix.ecc.provider.FpPoint;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * <p>
 * This class implements the ECQV implicit certificate scheme.
 * </p>
 */
public class ECQV extends CryptoTransform implements Serializable {

    private static final long serialVersionUID = -4850479018493394256L;

    private CryptoTransform digest;

    /**
     * Curve parameters from init; every point and key conversion in this class uses them.
     */
    private ECParams curveParams;

    /**
     * Arithmetic for point coordinates, over the curve's prime or binary field; built by
     * initFieldMath.
     */
    private FFFactory fieldFactory;

    /**
     * Prime-field arithmetic set up with the point order as its constant, used for private-key
     * scalars.
     */
    private FFFactory orderFactory;

    /**
     * Created and initialized in init with GENKEY and the curve parameters.
     */
    private CryptoTransform keyGenerator;

    private ECPrivateKey localPrivateKey;

    private ECPrivateKey requestPrivateKey;

    private ECPrivateKey ownPrivateKey;

    private ECPublicKey peerPublicKey;
    
    private ECPublicKey ephemeralPublicKey;

    private ECPublicKey reconstructionPublicKey;

    private ECPrivateKey signingPrivateKey;

    private ECPublicKey certificatePublicKey;

    private byte[] implicitCertificate;

    /**
     * In the CA mode, true selects point addition of the peer and ephemeral keys, and false
     * selects private-key reconstruction.
     */
    private boolean publicMode;

    /**
     * Holds one of the three constants below; transformToObject dispatches on it in the server
     * mode.
     */
    private int serverMode;

    private ECPrivateKey serverPrivateKey;

    private final int modeCompute = 0;

    private final int modeReconstruct = 1;

    private final int modeVerify = 2;


    /**
     * Constructs an ECQV object.
     */
    public ECQV()
    {
        super("ECQV");
    }

    /**
     * This transform writes no byte output, so the size is always 0; results come from
     * transformToObject.
     */
    public int outputSize(int len, boolean peek)
    throws IllegalStateException
    {
        return 0;
    }

    /**
     * Clears the factories, keys and certificate so that stored values do not carry into the next
     * init; publicMode and serverMode are not cleared.
     */
    public void reset()
    {
        super.reset();

        digest = null;
        curveParams = null;
        fieldFactory = null;
        orderFactory = null;
        keyGenerator = null;
        requestPrivateKey = null;
        ownPrivateKey = null;
        peerPublicKey = null;
        ephemeralPublicKey = null;
        localPrivateKey = null;
        reconstructionPublicKey = null;
        signingPrivateKey = null;
        certificatePublicKey = null;
        implicitCertificate = null;
        serverPrivateKey = null;
    }

    /**
     * Writes nothing and returns 0; results come from transformToObject.
     */
    public int transform(byte[] buf, int offset, int len,
                         byte[] out, int outOffset, boolean peek)
    {
        return 0;
    }

    public Object transformToObject(byte[] in, int inOffset, int inLen,
            boolean peek)
            throws IllegalArgumentException, IllegalStateException {
        // Dispatches on the mode and flags chosen by the last init, so the fields each branch
        // reads must have been set by that init.
        Object ret;
        try {
            switch (mode) {
            case ECQV_CA:
                if(publicMode)
                ret = computeEphemeralPublicKey();
                else 
                ret = reconstructPrivateKey();
                break;
            case ECQV_SERVER:
                switch (serverMode) {
                case modeCompute:
                    ret = reconstructServerPrivateKey();
                    break;
                case modeReconstruct:
                    // The certificate check's boolean is boxed so that every branch can return an
                    // Object.
                    ret = new Boolean(verifyCertificate());
                    break;
                case modeVerify:
                    ret = generateServerPublicKey();
                    break;
                default:
                    throw new IllegalStateException("wrong server mode");
                }
                break;
            case ECQV_USER:
                ret = reconstructPublicKey();
                break;
            default:
                throw new IllegalArgumentException("wrong mode");
            }
    	}catch(NoSuchECTypeException nsece)
        {
    		nsece.printStackTrace();
        	throw new IllegalArgumentException(nsece.getMessage());
        }catch(ECException ece)
        {
        	ece.printStackTrace();
        	throw new IllegalArgumentException(ece.getMessage());
        }
        return ret;
    }
    
    /**
     * The buffer arguments are not read; the result depends only on keys and certificate stored by
     * init.
     */
    public boolean verify(byte[] buf, int offset, int len)
    {
		return verifyCertificate();
    }

    /**
     * Initialize using the following objects:
     * <ul>
     * <li/>String name of the elliptic curve, or ECParams
     * <li/>String name of the hash algorithm used to hash the implicit
     * 		certificate into an integer.
     * <li/>mode 9 with ECPrivateKey.class: <br>
     *      	ECPrivateKey - CA private signing key <br>
     *      	ECPrivateKey - requestor selected private value <br>
     *      	byte[] - implicit certificate
     * <li/>mode 9 with ECPublicKey.class: <br>
     *       ECPublicKey - the peer public key <br>
     *       ECPublicKey - the ephemeral public key
     * <li/>mode 8 with ECPrivateKey.class: <br>
     *       ECPrivateKey - local private key, byte[] - implicit certificate,
     *       ECPrivateKey - own private key
     * <li/>mode 8 with Boolean.class: <br>
     *       ECPrivateKey - local private key, byte[] - implicit certificate,
     *       ECPublicKey - peer public key, ECPublicKey - reconstruction public key,
     *       ECPublicKey - certificate public key
     * <li/>mode 8 with ECPublicKey.class: <br>
     *       ECPrivateKey - server private key
     * <li/>mode 10: <br>
     *       ECPublicKey - certificate public key, byte[] - implicit certificate,
     *       ECPublicKey - reconstruction public key
     *     </ul>
     * @exception IllegalArgumentException if the mode or the parameters are wrong
     */
    public void init(int mode, Object[] params, Random rand)
    {
        super.init(mode, params, rand);

        // params[0] and params[1] are read for every mode, before the mode-specific length checks.
        if (params[0] instanceof String) {
            curveParams = CurveList.byName((String)params[0]);
        } else if (params[0] instanceof ECParams) {
            curveParams = (ECParams)params[0];
        } else {
            throw new IllegalArgumentException("params[0] is wrong, " +
                    "should be a String (represents a curve name) " +
                    " or ECParams represents an EC parameters");
        }
        // Field math must be ready before any keys are converted, because the branches below and
        // later operations use fieldFactory and orderFactory.
        initFieldMath(curveParams);

        String digName = (String)params[1];
        digest = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
                digName);
        keyGenerator = (CryptoTransform)CryptoManager.getInstance(
        		CryptoTransform.TYPE, "KEYGEN");
        keyGenerator.init(GENKEY, new Object[]{curveParams}, rand);
        
        switch (mode) {
		case ECQV_CA:
	            // Five entries suit the public-key form (indices 0 to 4), and six suit the
	            // private-key form (indices 0 to 5).
	            if (params == null || (params.length!=6 && params.length!=5))
	                throw new IllegalArgumentException("wrong params");
		    // The Class object is loaded once and cached in a static field, then compared with
		    // params[2] to pick the form.
		    if (params[2].equals(privateKeyClass==null?privateKeyClass=loadClass("com.zalmerix.ecc.interfaces.ECPrivateKey"):privateKeyClass)) {
			this.signingPrivateKey = (ECPrivateKey)params[3];
			this.requestPrivateKey = (ECPrivateKey)params[4];
			this.implicitCertificate = (byte[])params[5];
			publicMode = false;
		    } else
			if (params[2].equals(publicKeyClass==null?publicKeyClass=loadClass("com.zalmerix.ecc.interfaces.ECPublicKey"):publicKeyClass)) {
	                this.peerPublicKey = (ECPublicKey)params[3];
	                this.ephemeralPublicKey = (ECPublicKey)params[4];
	                publicMode = true;
			} else  throw new IllegalArgumentException("wrong params");	
			
			break;
		case ECQV_SERVER:	
	            // Four entries suit the public-key form, six the private-key form and eight the
	            // Boolean form.
	            if (params == null || (params.length!=6 && params.length!=8 && params.length != 4))
	                throw new IllegalArgumentException("wrong params");
	            if (params[2].equals(privateKeyClass==null?privateKeyClass=loadClass("com.zalmerix.ecc.interfaces.ECPrivateKey"):privateKeyClass)) {
	                localPrivateKey = (ECPrivateKey)params[3];
	                implicitCertificate = (byte[])params[4];
	                ownPrivateKey = (ECPrivateKey)params[5];
	                serverMode = modeCompute;
	            }
	            else if (params[2].equals(booleanClass==null?booleanClass=loadClass("java.lang.Boolean"):booleanClass)) {
	                localPrivateKey = (ECPrivateKey)params[3];
	                implicitCertificate = (byte[])params[4];
	                peerPublicKey = (ECPublicKey)params[5];
	                reconstructionPublicKey = (ECPublicKey)params[6];
	                certificatePublicKey = (ECPublicKey)params[7];
	                serverMode = modeReconstruct;
	            }
	            else if (params[2].equals(publicKeyClass==null?publicKeyClass=loadClass("com.zalmerix.ecc.interfaces.ECPublicKey"):publicKeyClass)) {
	                serverPrivateKey = (ECPrivateKey)params[3];
	                serverMode = modeVerify;
                        // Leaves the switch at once; the break after the if-chain serves the other
                        // two forms.
                        break;
	            }
	            else throw new IllegalArgumentException("wrong params");
	            
		break;
		case ECQV_USER:
	            if (params == null || params.length != 5)
	                throw new IllegalArgumentException("wrong params");
	            certificatePublicKey = (ECPublicKey)params[2];
	            implicitCertificate = (byte[])params[3];
	            reconstructionPublicKey = (ECPublicKey)params[4];
	            break;
		default:
			throw new IllegalArgumentException("wrong mode");
		}
    }
    
    static Class privateKeyClass;
    static Class publicKeyClass;
    static Class booleanClass;
    /**
     * Turns a missing class into NoClassDefFoundError, so callers need not handle
     * ClassNotFoundException.
     */
    static Class loadClass(String s) {
    	try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

    /**
     * Adds the peer public key point and the ephemeral public key point.
     *
     * @return The computed public key.
     */
    private ECPublicKey computeEphemeralPublicKey()
    {
    	if(ephemeralPublicKey == null)
    		throw new IllegalStateException("ephemeral public key is null");
        // The result is the point sum of the peer and ephemeral keys, re-encoded as a compressed
        // public key.
        EccPoint V = toEccPoint(curveParams, peerPublicKey);
        EccPoint P = toEccPoint(curveParams, ephemeralPublicKey);
        V = (EccPoint)V.add(P);
        return toPublicKey(curveParams, V);
    }

    /**
     * Reconstructs the private key as e * request key + signing key, where e
     * is the hashed implicit certificate.
     *
     * @return The reconstructed private key
     */
    private ECPrivateKey reconstructPrivateKey()
    {
        // Computes d = e * w + s in the order field, where e is the hashed certificate, w the
        // request key and s the signing key. For order 11, e = 3, w = 5 and s = 4: 3 * 5 + 4 = 19,
        // which is 8 modulo 11.
        byte[] e = hashToScalar(implicitCertificate);
        FF w = orderFactory.fromBytes(requestPrivateKey.getExp());
        FF e1 = orderFactory.fromBytes(e);
        byte[] b = signingPrivateKey.getExp();
        FF d = orderFactory.fromBytes(b);
        d = e1.multiply(w).add(d);
        return toPrivateKey(curveParams, d);
    }

    /**
     * Same formula as reconstructPrivateKey, with the own key as the multiplier and the local key
     * as the added term: x = e * own + local in the order field.
     */
    private ECPrivateKey reconstructServerPrivateKey() throws NoSuchECTypeException {
        byte[] e = hashToScalar(implicitCertificate);
        FF w = orderFactory.fromBytes(ownPrivateKey.getExp());
        FF x = orderFactory.fromBytes(localPrivateKey.getExp());
        FF e1 = orderFactory.fromBytes(e);
        x=e1.multiply(w).add(x);
        return toPrivateKey(curveParams, x);
    }
    
    /**
     * Returns true when the certificate key point equals e * (peer - reconstruction) + d * G. Here
     * G is the curve's base point and d the local private key read as an unsigned integer.
     */
    private boolean verifyCertificate()
    {
        EccPoint p = toEccPoint(curveParams, certificatePublicKey);
        EccPoint h = toEccPoint(curveParams, reconstructionPublicKey);

        byte[] e = hashToScalar(implicitCertificate);
        BigInteger e2 = new BigInteger(1,e);
        // Base point taken from the curve parameters, then multiplied by the local private scalar.
        EccPoint w = toEccPoint(curveParams, curveParams.getPoint());
        w = (EccPoint)w.multiply(new BigInteger(1,localPrivateKey.getExp()));
        return (p.equals((EccPoint)toEccPoint(curveParams, peerPublicKey).subtract(h).multiply(e2).add(w)));
    }
    
    private ECPublicKey generateServerPublicKey() throws ECException {
        // The private value is read as unsigned, so a leading 0x80 byte still gives a positive
        // scalar.
        BigInteger x = new BigInteger(1, serverPrivateKey.getExp());
        // The public key is this scalar times the point that newCurve returns for these
        // parameters.
        EccPoint p = (EccPoint)ECFactory.fromParams(curveParams).newCurve().multiply(x);
        return toPublicKey(curveParams, p);
    }


    /* Reconstruct Public Key
     * e * reconstruction point + certificate public key point
     */
    private ECPublicKey reconstructPublicKey() throws NoSuchECTypeException {
        // Computes e * reconstruction point + certificate key point, with e the hashed certificate
        // taken as an unsigned integer.
        EccPoint p = toEccPoint(curveParams, certificatePublicKey);
        EccPoint h = toEccPoint(curveParams, reconstructionPublicKey);

        byte[] e = hashToScalar(implicitCertificate);
        h = (EccPoint)h.multiply(new BigInteger(1,e));
        p = (EccPoint)h.add(p);

        return toPublicKey(curveParams, p);
    }

    /**
     * The key's encoded point is rebuilt from its x and y coordinates.
     */
    private EccPoint toEccPoint(ECParams params, ECPublicKey key) {
        return toEccPoint(params, key.getPoint());
    }

    /**
     * Builds a curve from a, b and the point order for each conversion; binary-field parameters
     * give an F2mPoint, and all others give an FpPoint.
     */
    private EccPoint toEccPoint(ECParams params, PointParams pointParams) {
        byte[] order = params.getPointOrder();
        BigInteger bigOrder = new BigInteger(1, order);
        FF x = fieldFactory.fromBytes(pointParams.getX());
        FF y = fieldFactory.fromBytes(pointParams.getY());
        FF a = fieldFactory.fromBytes(params.getA());
        FF b = fieldFactory.fromBytes(params.getB());
        EccPoint point;
        ECCurve c = new ECCurve(a, b, bigOrder);
        if (params instanceof F2mParams) {
            point =  new F2mPoint(x, y, c);
        } else {
            point =  new FpPoint(x, y, c);
        }
        return point;
    }

    /**
     * Results are always encoded in compressed point form and wrapped as a raw public key spec.
     */
    private ECPublicKey toPublicKey(ECParams params, EccPoint point) {

        PointSpec params2 = new PointSpec(point.getX().toBytes(),
                point.getY().toBytes(), params);
        byte[] encoded = params2.getEncoded(SystemConfig.COMPRESSED);
        return new ECPublicKeySpec(SystemConfig.RAW,
                SystemConfig.COMPRESSED, params, encoded, 0, encoded.length);
    }

    /**
     * The scalar's bytes become a raw private key spec on the same curve parameters.
     */
    private ECPrivateKey toPrivateKey(ECParams params, FF key) {
        byte[] encoded = key.toBytes();
        return new ECPrivateKeySpec(SystemConfig.RAW, params, encoded, 0, encoded.length);
    }

    /**
     * Hashes the value and truncates the result to one bit less than the
     * point order size.
     */
    private byte[] hashToScalar(byte[] value) {
        // The digest is re-initialized on every call, so hashing one certificate cannot leave
        // state for the next. MMO digests get "AES" as their parameter.
        Object[] initParams = null;
        if (digest.getAlgorithm().equals("MMO"))
            initParams = new Object[]{"AES"};
        digest.init(GENKEY, initParams, this.random);
        byte[] encoded = digest.transform(value, 0, value.length, true);
        // Keeping one bit fewer than the order size keeps the scalar below the order. For a
        // 256-bit order, 255 bits give values under 2^255, and any 256-bit order is at least
        // 2^255.
        encoded = ECDSA.truncateToBits(encoded, curveParams.getPointOrderSize()-1);
        return encoded;
    }

    private void initFieldMath(ECParams params) {
        byte[][] basis = null;
        byte[] cons = null;

        try {
            if (params instanceof FpParams) {
                fieldFactory = FFFactory.create("FP");
                cons = ((FpParams)params).getPrime();
            } else if (params instanceof F2mParams) {
                fieldFactory = FFFactory.create("F2M");
                // For binary fields the degree m is passed as four big-endian bytes; for example,
                // m = 163 gives 00 00 00 A3.
                int m = params.getSize();

                cons = new byte[4];
                cons[0] = (byte)(m >>> 24);
                cons[1] = (byte)(m >>> 16);
                cons[2] = (byte)(m >>>  8);
                cons[3] = (byte)(m >>>  0);

                // Each basis entry is encoded the same way; a null basis stays null for setup.
                int[] b = ((F2mParams)params).getBasis();
                if (b != null) {
                    basis = new byte[b.length][];
                    for (int i = 0; i < b.length; i++) {
                        basis[i] = new byte[4];
                        basis[i][0] = (byte)(b[i] >>> 24);
                        basis[i][1] = (byte)(b[i] >>> 16);
                        basis[i][2] = (byte)(b[i] >>>  8);
                        basis[i][3] = (byte)(b[i] >>>  0);
                    }
                }
            } else {
                throw new NoSuchECTypeException("unknown ec type.");
            }
            fieldFactory.setup(cons, basis);

            orderFactory = FFFactory.create("FP");
            // Scalar arithmetic is set up with the point order as its modulus constant, whatever
            // the curve's field type.
            orderFactory.setup(params.getPointOrder(), (byte[][]) null);
        } catch (Exception e) {
            throw new IllegalArgumentException("no math classes.");
        }
    }

    // Custom serialization
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The write order must match readObject exactly; the boolean and int are boxed so that
        // every entry is an object.
        out.writeObject(digest);
        out.writeObject(curveParams);
        out.writeObject(fieldFactory);
        out.writeObject(orderFactory);
        out.writeObject(keyGenerator);
        out.writeObject(requestPrivateKey);
        out.writeObject(ephemeralPublicKey);
        out.writeObject(ownPrivateKey);
        out.writeObject(peerPublicKey);
        out.writeObject(localPrivateKey);
        out.writeObject(reconstructionPublicKey);
        out.writeObject(signingPrivateKey);
        out.writeObject(certificatePublicKey);
        out.writeObject(implicitCertificate);
        out.writeObject(new Boolean(publicMode));
        out.writeObject(new Integer(serverMode));
        out.writeObject(serverPrivateKey);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Reads fields in the exact order writeObject wrote them; a mismatch would give a
        // ClassCastException or swap keys.
        digest = (CryptoTransform)in.readObject();
        curveParams = (ECParams)in.readObject();
        fieldFactory = (FFFactory)in.readObject();
        orderFactory = (FFFactory)in.readObject();
        keyGenerator = (CryptoTransform)in.readObject();
        requestPrivateKey = (ECPrivateKey)in.readObject();
        ephemeralPublicKey = (ECPublicKey)in.readObject();
        ownPrivateKey = (ECPrivateKey)in.readObject();
        peerPublicKey = (ECPublicKey)in.readObject();
        localPrivateKey = (ECPrivateKey)in.readObject();
        reconstructionPublicKey = (ECPublicKey)in.readObject();
        signingPrivateKey = (ECPrivateKey)in.readObject();
        certificatePublicKey = (ECPublicKey)in.readObject();
        implicitCertificate = (byte[])in.readObject();
        publicMode = ((Boolean)in.readObject()).booleanValue();
        serverMode = ((Integer)in.readObject()).intValue();
        serverPrivateKey = (ECPrivateKey)in.readObject();
    }
}
