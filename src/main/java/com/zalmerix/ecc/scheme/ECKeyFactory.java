/*
 * Turns encoded bytes into EC public or private key specifications, and can run public key
 * validation on the result. Setup goes through init, which only accepts key generation mode and
 * uses the given key interface class to pick the spec type; transformToObject then wraps the input
 * bytes with the stored curve parameters. conditionalTestObject sends public key specs through
 * validatePublicKey, which checks coordinate ranges or sizes, the curve equation and the point
 * order. Any failed check throws IllegalStateException.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.provider.EccPoint;
import com.zalmerix.ecc.provider.F2mPoint;
import com.zalmerix.ecc.provider.FpPoint;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.F2mParameterSpec;
import com.zalmerix.ecc.spec.FpParameterSpec;
import com.zalmerix.ecc.spec.PointSpec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * Creates EC key specifications from encoded bytes. Public key
 * specifications can be fully validated (coordinate ranges or sizes,
 * curve membership and point order).
 */
public final class ECKeyFactory extends ECTransform implements Serializable {

    private static final long serialVersionUID = 5605591590292370033L;
    /**
     * Curve parameters handed to every spec that transformToObject builds; only init sets them and
     * reset clears them.
     */
    private ECParams params;
    /**
     * Chooses between building an ECPublicKeySpec (true) and an ECPrivateKeySpec (false).
     */
    private boolean isPublicKey;

    /**
     * Loaded once by the static block; init compares objs[0] against these two Class objects.
     */
    static final private Class publicKeyClass;
    static final private Class privateKeyClass;

    public ECKeyFactory() {
        super("ECKeyFactory");
    }

    static {
        try {
            publicKeyClass  = Class.forName(
                "com.zalmerix.ecc.interfaces.ECPublicKey");
            privateKeyClass = Class.forName(
                "com.zalmerix.ecc.interfaces.ECPrivateKey");
        } catch (ClassNotFoundException e) {
            // Throwing from a static initializer makes class loading fail with
            // ExceptionInInitializerError, so the class cannot be used if either interface is
            // absent.
            throw new IllegalStateException(); 
        }
    }    

    public void reset() {
        super.reset();
        params=null;
        isPublicKey=false;
    }
    
    /**
     * Succeeds only with mode GENKEY and exactly two objects; for example {ECPublicKey.class,
     * someECParams} sets isPublicKey and params, while any other class in objs[0] is rejected.
     */
    public void init(int mode, Object[] objs, Random rnd) 
        throws IllegalArgumentException {
        boolean success=false;
        reset();
        super.init(mode,objs,rnd);
        // The labeled block lets a failed check jump straight to the failure handling below with
        // success still false; a null objs[0] throws NullPointerException from equals instead.
        checkMode:
        if (mode==GENKEY) {
            if (objs!=null && objs.length==2) {
                success=true;
                if (objs[0].equals(publicKeyClass)) {
                    isPublicKey=true;
                } else if (!objs[0].equals(privateKeyClass)) {
                    success=false;
                    break checkMode;
                }
                if (objs[1] instanceof ECParams) {
                    params=(ECParams)objs[1];
                } else {
                    success=false;
                    break checkMode;
                }
            }
        }
      
        // Resetting again discards any params already stored before the failing check, so a
        // rejected init leaves no partial state.
        if (!success) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }
    
    public boolean isIncremental() {
        return false;
    }
    
    public int outputSize(int inputSize, boolean isFinal)
        throws IllegalStateException {
        // Not used for this scheme (only for transformToObject)
        return 0;
    }

    public int transform(byte[] in, int inOffset, int len, 
                         byte[] out, int outOffset, boolean isFinal)
        throws IllegalArgumentException, IllegalStateException {
        // not used for this scheme (only for transformToObject)
        return 0;
    }
  
    public Object transformToObject(byte[] in, int inOffset, 
                                    int len, boolean isFinal)
        throws IllegalArgumentException, IllegalStateException {

        // Key specs are only produced after a successful init, which always leaves mode at GENKEY.
        if (mode!=GENKEY) {
            throw new IllegalStateException("wrong mode");
        }
        byte[] divers=new byte[len];
        System.arraycopy(in, inOffset, divers, 0, len);
        // The spec parses the slice in[inOffset, inOffset+len) itself, together with the stored
        // format, point compression setting and curve parameters.
        if (isPublicKey) {
            return new ECPublicKeySpec(
                getFormat(),
                getPtCompression(),
                params,
                in,inOffset,len
                );
        } else {
           return new ECPrivateKeySpec(
               getFormat(),
               params,
               in,inOffset,len
               );
        }
    }

    /**
     * Execute full public key validation, 
     * if the input specification is ECPublicKeySpec
     */
    protected boolean conditionalTestObject(byte[] buf, int offset, 
                                            int len, boolean isFinal, 
                                            Object obj) {
        // Catching Throwable turns every validation error, including casts or parsing runtime
        // exceptions, into a false result instead of an exception.
        if (obj instanceof ECPublicKeySpec) {
            try {
                validatePublicKey((ECPublicKeySpec)obj);
            } catch (Throwable t) { // the wrong format, etc
                return false;
            }
        }
        return true; // always successful if input is not ECPublicKeySpec
    }
  
    /**
     * only public number is required.
     */
    static void validatePublicKey(ECPublicKeySpec pub) {

        // The checks run in this order: point type, field type, the infinity check, coordinate
        // range (prime field) or byte length (binary field), curve equation, then point order. The
        // first failure throws IllegalStateException.
        ECParams params=pub.getECParams();
        PointParams point=params.getPoint();
        if (!(point instanceof PointSpec)) {
            throw new IllegalStateException("params is invalid");
        }
        FFFactory f=((PointSpec)point).getFactory();
        boolean isPrime=false;
        BigInteger p=null; // only for Fp
        // Only prime-field curves need the prime p, for the range check; binary-field curves are
        // checked by byte length instead.
        if (params instanceof FpParameterSpec) {
            isPrime=true;
            byte[] pVal=((FpParams)params).getPrime();
            p=new BigInteger(1, pVal);
        } else if (params instanceof F2mParameterSpec) {
            // binary field: no prime needed
        } else {
            throw new IllegalStateException("curve is invalid");
        }
        byte[] x=pub.getX();
        byte[] y=pub.getY();
        FF ffX=f.fromBytes(x);
        FF ffY=f.fromBytes(y);
        FF curveA=f.fromBytes(params.getA());
        FF curveB=f.fromBytes(params.getB());

        {
            FF zero=ffX.halve();
            if (ffX.equals(zero)) {
                // the public key equals to the zero point
                throw new IllegalStateException(
                    "Public Key Validation is not passed: "+
                    "infinity check");
            }
        }
        {
            BigInteger Xq=ffX.toBigInteger();
            BigInteger Yq=ffY.toBigInteger();
            
            // (for Fp only) 0 <= Xq, Yq < p
            if (isPrime) {
                // For p = 23, Xq = 23 fails because it is not below p, while Xq = 22 passes.
                if ((Xq.compareTo(BigInteger.ZERO)<0)       || 
                    (Xq.compareTo(p)>=0)                    ||
                    (Yq.compareTo(BigInteger.ZERO)<0)       ||
                    (Yq.compareTo(p)>=0)) {
                    throw new IllegalStateException(
                        "Public Key Validation is not passed: "+
                        "wrong Xq, Yq intervals");  
                }
            } else { 
                // always at octets
                // X.length, Y.length must be (params.getSize()+7)/8
                int thoughtLen=(params.getSize()+7)/8;
                // The expected length is the field size rounded up to whole bytes: for getSize() =
                // 163, (163+7)/8 = 21, so X and Y must each be exactly 21 bytes.
                if (x.length != thoughtLen ||
                    y.length != thoughtLen) {
                    throw new IllegalStateException(
                        "Public Key Validation is not passed: "+
                        "wrong X, Y size");          
                }
            }
        }
  
        // Q is on the elliptic correct curve. 
        FF lhs=ffY.negate();
        FF rhs=ffX.negate().multiply(ffX);
        if (isPrime) {
            rhs=rhs.add(curveA.multiply(ffX));
            rhs=rhs.add(
                curveB);
        } else {
            lhs=lhs.add(ffX.multiply(ffY));
            rhs=rhs.add(curveA.multiply(ffX.negate()));
            rhs=rhs.add(curveB);
        }

        if (!lhs.equals(rhs)) { 
            throw new IllegalStateException(
                "Public Key Validation is not passed: "+
                "the public key is not on the elliptic "+
                "correct curve");
        }

        // nQ = 0
        EccPoint Q;
        // The curve is built from the parsed coefficients A and B; the point class is chosen by
        // the field type found above.
        ECCurve curve=new ECCurve(curveA, curveB, null);
        if (isPrime) {
            Q=new FpPoint(ffX, ffY, curve);
        } else {
            Q=new F2mPoint(ffX, ffY, curve);
        }
        
        // The order bytes are read as an unsigned magnitude, so a leading byte with its high bit
        // set still yields a positive order.
        BigInteger order=new BigInteger(1, params.getPointOrder());

        ECA hasToBeZero=Q.multiply(order);
        if (!(hasToBeZero.getX().equals(ffX.halve())
              &&
              hasToBeZero.getY().equals(ffY.halve()))) {
            throw new IllegalStateException(
                "Public Key Validation is not passed:"+
                " incorrect order");
        }
    }

    /**
     * Only params and isPublicKey are written; readObject must read the same objects in the same
     * order.
     */
    private void writeObject(java.io.ObjectOutputStream stream)
        throws IOException {

        stream.writeObject(params);
        // The flag is written as a Boolean object, so readObject casts it back to Boolean and
        // unboxes it.
        stream.writeObject(new Boolean(isPublicKey));
    }

    private void readObject(java.io.ObjectInputStream stream) 
        throws IOException, ClassNotFoundException {
        params = (ECParams)stream.readObject();
        isPublicKey = ((Boolean)stream.readObject()).booleanValue();
    }
}
