package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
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
 * This class supports algorithms for accomplishing ECDSA cryptographically
 * secure signature generation and verification. The ECDSA algorithm
 * accomplishes the signing by given an EC private key and an input message,
 * creating a signature <b>r</b> = x(kP) mod n and <b>s</b> = k^-1(e + dr)
 * mod n on the hash of the input message. The caller needs to provide crypto
 * parameters and a public-private keypair to initialize the EC signature
 * algorithm instance. Crypto parameters refer to curve parameters and hash
 * algorithm type.
 * </p>
 */

public final class ECDSA
    extends ECTransform
        implements Serializable {
    /**
     * Added for serialization
     */
    private static final long serialVersionUID=8073799184369550151L;
    private ECKey key;
    /**
     * Factory for underlying field operations
     */
    private FFFactory       ffFactory;
    /**
     * Transform for hashing
     */
    private CryptoTransform hashTransform;
    /**
     * Generator and current public point
     */
    private ECA             generator, publicPoint;


    private byte[] hashValue;

    private CryptoCodec codec;

    /**
     * When set, the hash is used at its full length (with leading bits
     * cleared under conformance 16) instead of being truncated to the
     * point order size.
     */
    private boolean oldHashTruncate;

    private static ThreadLocal threadOldHashTruncate = new ThreadLocal();

    private static boolean globalOldHashTruncate = false;

    /**
     * Construct an ECDSA transform.
     */
    public ECDSA() {
        super("ECDSA");
        if (isOldHashTruncate()) {
            this.oldHashTruncate = true;
        } else {
            this.oldHashTruncate = false;
        }
        setHashMode(getHashMode());
        codec = CryptoCodec.getInstance("ECDSA", getFormat());
    }

    public void reset() {
        super.reset();
        this.key = null;
        this.ffFactory = null;
        if (this.hashTransform != null) {
            this.hashTransform.reset();
        }
        this.generator = null;
        this.publicPoint = null;
    }

    /**
     * Initialize the transform.
     *
     * @param mode
     *            Be either 1 to sign a message or 2 to
     *            verify a signature.
     * @param params
     *            parameters depending on the mode. The parameters are specified
     *            below:
     *            <ul>
     *            <li>params[0] is an ECKey object representing a domain parameter
     *            as well as holding the private key for signing or holding the
     *            public key for verification.</li> <li>params[1] (optional) is
     *            the hash algorithm used for hashing as a String. Current
     *            supported values are
     *            <ul>
     *            "SHA1", "SHA224", "SHA384", "SHA256", "SHA512"
     *            </ul>
     *            If this value is null or no this value is specified, by
     *            default "SHA1" will be assumed.</li>
     *            </ul>
     * @param random
     *            Random source; required for signing.
     * @exception IllegalArgumentException
     *                if mode is invalid, params are incorrectly specified,
     *                e.g., missing EC domain parameters or keys, or the random
     *                source is not specified for signing .
     * @exception IllegalStateException
     *                If necessity resources can not be obtained.
     */
    public void init(int mode,Object[] params,Random random)
        throws IllegalArgumentException
    {
        String hashAlgo;
        boolean bok = false;

        reset();

        super.init(mode,params,random);
        if(null != params)
        {
            bok = true;
            if(mode == SIGN) {
                if(null == random) bok = false;
            }else if(mode != VERIFY) {
                bok = false;
            }
        }
        if(false == bok)
        {
            reset();
            throw new IllegalArgumentException("wrong params");
        }

        hashAlgo = "SHA-1";
        if(params.length >= 2) {
            if(null != params[1]) {
                if(params[1] instanceof String) {
                    hashAlgo = (String)params[1];
                    if(hashAlgo.equals("SHA1") || hashAlgo.equals("SHA-1")) {
                        hashAlgo = "SHA-1";
                    }else if(hashAlgo.equals("SHA224") || hashAlgo.equals("SHA-224")) {
                        hashAlgo = "SHA-224";
                    }else if(hashAlgo.equals("SHA384") || hashAlgo.equals("SHA-384")) {
                        hashAlgo = "SHA-384";
                    }else if(hashAlgo.equals("SHA256") || hashAlgo.equals("SHA-256")) {
                        hashAlgo = "SHA-256";
                    }else if(hashAlgo.equals("SHA512") || hashAlgo.equals("SHA-512")) {
                        hashAlgo = "SHA-512";
                    }else {
                        reset();
                        throw new IllegalArgumentException("message digest algorithm "+hashAlgo+" is not supported with ECDSA");
                    }
                }else {
                    reset();
                    throw new IllegalArgumentException("params[1] should be String to represent hash algorithm");
                }
            }
        }

        this.hashTransform = (CryptoTransform)CryptoManager.getInstance(TYPE,hashAlgo);
        this.hashTransform.init(GENKEY, null, random);

        this.key = (ECKey)params[0];
        try
        {
            ECFactory ecFactory = ECFactory.fromParams(this.key.getECParams());
            this.ffFactory = FFFactory.create("FP");
            this.ffFactory.setup(this.key.getECParams().getPointOrder(), null);
            this.generator = ecFactory.newCurve();
            if(mode == VERIFY)
            {
                ECPublicKey pubKey = (ECPublicKey)this.key;
                this.publicPoint = ecFactory.fromPoint(pubKey.getX(),pubKey.getY());
            }
        }
        catch (ECException e)
        {
            reset();
            throw new IllegalStateException("cannot do ec operations.");
        }
    }

    public boolean isVerifiable(){
        return true;
    }

    /**
     * Determine the size of the output buffer for the transform method.
     *
     * @param inputLen
     *            Number of bytes within the input buffer.
     * @param bFinish
     *            Is <code>true</code> if the transformation is to be
     *            finished; only then a signature is produced when signing.
     * @return Number of bytes required for the output buffer.
     * @exception IllegalStateException
     *                Thrown if the cryptographic transformation has not been
     *                initialized or has been reset.
     */
    public int outputSize(int inputLen,
                          boolean bFinish)
        throws IllegalStateException {
        int outSz;

        if (this.mode != SIGN
            && this.mode != VERIFY)
            throw new IllegalStateException("wrong mode");

        outSz = 0;  /* assume a verify or other update-only use */

        if (bFinish && (!bFinish || mode != VERIFY))
        {
            // r and s, each of the point order size
            outSz = ((this.key.getECParams().getPointOrderSize() + 7) / 8) * 2;

            if (getFormat() == SystemConfig.ASN1)
                outSz += 9;
            else if (getFormat() != SystemConfig.RAW)
                outSz = 0;
        }
        return outSz;
    }

    /**
     * Process data through the cryptographic transform.
     *
     * @param in
     *            The buffer to process.
     * @param inOfs
     *            The offset within <code>in</code> to start processing.
     * @param inLen
     *            The number of bytes to process.
     * @param out
     *            The buffer to put the data.
     * @param outOfs
     *            The offset within <code>out</code> to store the processed
     *            results.
     * @param bFinish
     *            If <code>true</code> then the input buffer must be completed
     *            (padding added) and all data processed.
     * @return The number of bytes of processed data.
     * @exception IllegalArgumentException
     *                Parameters to the function are invalid.
     * @exception IllegalStateException
     *                The cryptographic transformation has not been initialized
     *                or has been reset.
     */
    public int transform(byte[] in,
                         int inOfs,
                         int inLen,
                         byte[] out,
                         int outOfs,
                         boolean bFinish)
        throws IllegalArgumentException,
               IllegalStateException{

        FF                hashVal;
        CryptoTransform   tr;
        ECA               WPoint;
        FF                ffK, ffD, ffR;
        byte[]            xBytes, sBytes;
        byte[]            retBytes = null;

        if(this.mode != SIGN &&
           this.mode != VERIFY)
            throw new IllegalStateException("wrong mode");

        if(null != in)
        {
            if(getHashMode() == HASH_NONE)
            {
                // user claims it's a hash value
                hashValue = new byte[inLen];
                System.arraycopy(in, inOfs, hashValue, 0, inLen);
            }else
                this.hashTransform.transform(in,inOfs,inLen,false);
        }

        if(bFinish && (!bFinish || this.mode != VERIFY))
        {
            hashVal = this.ffFactory.fromBytes(getTruncatedHash());

            try
            {
                tr = new ECKeyGen();
                tr.init(GENKEY,
                        new Object[] {this.key.getECParams()},random);
                Object[] keys = (Object[])tr.transformToObject(null,0,0, true);
                FFFactory bnFactory;
                bnFactory = FFFactory.create("FP");
                bnFactory.setup(this.key.getECParams().getPointOrder(), null);
                ffK = bnFactory.fromBytes(((ECPrivateKey)keys[0]).getExp());
                WPoint = ECFactory.fromParams(this.key.getECParams()).
                            fromPoint(((ECPublicKey)keys[1]).getX(),
                                      ((ECPublicKey)keys[1]).getY());
            }catch(ECException ex) {
                reset();
                throw new IllegalStateException("cannot do ec operations.");
            }

            ffR = this.ffFactory.fromBytes(WPoint.getX().toBytes());

            ffD = this.ffFactory.fromBytes(((ECPrivateKey)this.key).getExp()).multiply(ffR).add(hashVal);
            // (e+dr)*k^-1 mod n
            ffD = ffK.inverse().multiply(ffD);

            xBytes = ffR.toBytes();
            sBytes = ffD.toBytes();

            codec.init(CryptoCodec.ENCODE, null);
            codec.codecToObject(xBytes, 0, xBytes.length, false);
            Object[] retval =  codec.codecToObject(sBytes, 0, sBytes.length, true);
            retBytes = (byte[])retval[1];

            if(out.length - outOfs < retBytes.length) {
                throw new IllegalArgumentException("output buffer too short.");
            }
            System.arraycopy(retBytes, 0, out, outOfs, retBytes.length);
            return retBytes.length;
        }
        return 0;
    }

    /**
     * Performs a signature verification.
     *
     * @param signature
     *            Signature to verify.
     * @param sigOfs
     *            The offset within the signature.
     * @param sigLength
     *            The length of the signature.
     * @return True if verification is successful.
     * @exception IllegalStateException
     *                Thrown if the cryptographic transformation has not been
     *                initialized or has been reset.
     */
    public boolean verify(byte[] signature,
                          int sigOfs,
                          int sigLength) {
        FF          hashVal, r,s, u1,u2;
        ECA         tmp;
        byte[]      xBytes, sBytes;
        Object[]    decodings;

        if(this.mode != VERIFY)
            throw new IllegalStateException("wrong mode.");

        try
        {
            codec.init(CryptoCodec.DECODE, null);
            decodings = codec.codecToObject(signature,sigOfs,sigLength, true);
            xBytes = (byte[])decodings[1];
            sBytes = (byte[])decodings[2];

            BigInteger order = new BigInteger(1, this.key.getECParams().getPointOrder());
            BigInteger rInt = new BigInteger(1, xBytes);
            BigInteger sInt = new BigInteger(1, sBytes);
            if (rInt.signum() == 0 || rInt.compareTo(order) >= 0
                || sInt.signum() == 0 || sInt.compareTo(order) >= 0) {
                return false;
            }

            hashVal = this.ffFactory.fromBytes(getTruncatedHash());
            r = this.ffFactory.fromBytes(xBytes);
            s = this.ffFactory.fromBytes(sBytes);

            s = s.inverse();
            u1 = hashVal.multiply(s); // hash*s^-1 mod n
            u2 = r.multiply(s); // r*s^-1 mod n

            tmp = this.generator.multiplyAdd(u1.toBigInteger(), this.publicPoint, u2.toBigInteger());
            // hash * s^-1 * G + r * s^-1 * W

            return this.ffFactory.fromBytes(tmp.getX().toBytes()).equals(r);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Truncates the hash to achieve the desired hash.
     *
     * @return the hash
     */
    private byte[] getTruncatedHash() {
        if (getHashMode() == HASH_ALG) {
            this.hashValue = this.hashTransform.transform(null, 0, 0, true);
        }
        if (oldHashTruncate) {
            // Legacy mode: the hash keeps its length; under conformance 16
            // the leading bits of a 160-bit hash that exceed the point order
            // length are cleared.
            int lens = SystemConfig.getConfig().getConformance();
            if (lens == SystemConfig.SB) {
                int fieldSize = ECDSA.bitLength(this.key.getECParams().getPointOrder());
                int hashlen = 160;
                int truncLen = hashlen - fieldSize + 1;
                if (truncLen >= 1) {
                    int i;
                    for (i = 0; i < truncLen / 8; i++) {
                        this.hashValue[i] = 0;
                    }
                    if (truncLen % 8 != 0) {
                        this.hashValue[i] &= (1 << (8 - (truncLen % 8))) - 1;
                    }
                }
            }
            return this.hashValue;
        } else {
            return truncateToBits(hashValue,
                this.key.getECParams().getPointOrderSize());
        }
    }

    /**
     * Return the length in bits of the big-endian magnitude held in the
     * array.
     * This operation is the same as performed by BigInteger, but a copy of 
     * the BigInteger class isn't instantiated.
     *
     * @param value
     * array of bytes that represent the big-endian magnitude.
     *
     * @return 
     * The bit length of the big integer represented by the value
     */
    private static int bitLength(byte[] value) {
        if (value == null) {
            throw new IllegalArgumentException("array is null");
        }
        /* Traverse the byte array until the first non-zero byte is found */
        int i = 0, bit;
        while ((i < value.length) && (value[i] == 0)) {
            i++;
        }
        /* If the array is filled with zeroes, return 0 */
        if (i == value.length) {
            return 0;
        }
        int bitLength = (value.length - i - 1) * 8; /* All lesser signifcant
        bytes are 8 bits big */
        for (bit = 7; bit >= 0; bit--) {
            if (((value[i] >>> bit) & 1) == 1) {
                bitLength += bit + 1;
                return bitLength;
            }
        }
        return bitLength;
    }

    /**
     * Truncate the byte array to the given bit size.
     * 
     * @param value
     * byte array value to truncate
     * @param sizeInBits
     * the desired number of bits in the truncated array
     * @return 
     * the byte array truncated to the appropriate number of bits.
     */

    static byte[] truncateToBits(byte[] value, int sizeInBits) {
        if (value.length * 8 <= sizeInBits) {
            return value;
        }
        byte[] result = new byte[(sizeInBits + 7) / 8];
        int left = sizeInBits % 8;
        int right = 8 - left;
        if (left == 0) {
            System.arraycopy(value, 0, result, 0, result.length);
        } else {
            for (int i = 0; i < result.length; i++) {
                if (i != 0) {
                    result[i] = (byte) (value[i - 1] << left);
                } 
                result[i] |= (byte) ((value[i] & 0xff) >> right);
            }
        }
        return result;
    }


    public static void setThreadOldHashTruncate(boolean b) {
        threadOldHashTruncate.set(new Boolean(b));
    }

    public static Boolean getThreadOldHashTruncate() {
        return (Boolean) threadOldHashTruncate.get();
    }

    protected static boolean isOldHashTruncate() {
        Boolean b = getThreadOldHashTruncate();
        if (b == null) {
            b = new Boolean(getGlobalOldHashTruncate());
        }
        return b.booleanValue();
    }

    public static boolean getGlobalOldHashTruncate() {
        return globalOldHashTruncate;
    }

    public static void setGlobalOldHashTruncate(boolean b) {
        globalOldHashTruncate = b;
    }

    /**
     * Replace the default serialization.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException {
        out.writeObject(key);
        out.writeObject(ffFactory);
        out.writeObject(hashTransform);
        out.writeObject(generator);
        out.writeObject(publicPoint);
        out.writeObject(hashValue);
        out.writeObject(codec);
        out.writeBoolean(oldHashTruncate);
    }

    /**
     * Replace the default serialization.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        key = (ECKey) in.readObject();
        ffFactory = (FFFactory) in.readObject();
        hashTransform = (CryptoTransform) in.readObject();
        generator = (ECA) in.readObject();
        publicPoint = (ECA) in.readObject();
        hashValue = (byte[]) in.readObject();
        codec = (CryptoCodec) in.readObject();
        oldHashTruncate = in.readBoolean();
    }
}
