package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

/**
 * This class implements the RSA Probabilistic Signature Scheme (RSASSA-PSS)
 * signature transform.
 */
public class RSAPSS extends CryptoTransform implements Serializable {

    private static final long serialVersionUID = 8860336794550132697L;

    private RSAPrivateKey privateKey;

    private RSAPublicKey publicKey;

    private String hashName;

    private String maskGenName;

    private Integer saltLength;

    private Boolean useDigest;

    private CryptoTransform messageDigest;

    private CryptoTransform hashFunction;

    private CryptoTransform maskGenerator;

    private int emBits;

    // collects the input when no digest is used
    private ByteArrayOutputStream messageBuffer;

    /*
     * Entry i keeps the low (8 - i) bits of an octet, for i = 0..7.
     */
    private static final int[] topBitMasks = new int[] {255, 127, 63, 31, 15,
            7, 3, 1};

    /*
     * Hash of the message to verify, set once the whole input has been
     * passed to transform.
     */
    private byte[] messageHash;

    public void reset() {
        super.reset();
        mode = UNINIT;
        emBits = -1;
        hashName = null;
        useDigest = null;
        messageHash = null;
    }

    private Object getParam(Object p[], int i) {
        if (p == null) {
            throw new IllegalArgumentException("params==null");
        }
        if (p.length < i) {
            throw new IllegalArgumentException("params.length < " + i);
        }
        return p[i];
    }

    private Object getTypedParam(Object p[], int i, Class c) {
        Object o = getParam(p, i);
        if (!c.isInstance(o)) {
            throw new IllegalArgumentException("params[" + i + "] not " + c);
        }
        return o;
    }

    /**
     * params[]: [0] = RSAPrivateKey for signing, RSAPublicKey for verifying [1]
     * = String hashName [2] = String mgfName[optional -- default = MGF1] [3] =
     * Integer saltLen [optional - default = hash length] [4] = Boolean
     * useDigest flag [optional -- default=true] The input to transform
     * is either the message or the hash of the message according to the
     * value of the above useDigest flag.
     */
    public void init(int mode, Object params[], Random r)
            throws IllegalArgumentException {
        boolean failed = true;
        try {
            super.init(mode, params, r);
            if (mode != SIGN
                    && mode != VERIFY) {
                throw new IllegalArgumentException("Illegal mode");
            }

            hashName = (String) getTypedParam(params, 1,
                    stringClass == null
                            ? stringClass = classForName("java.lang.String")
                            : stringClass);
            hashName = stripDashes(hashName);

            maskGenName = (String) getOptionalParam(params, 2,
                    stringClass == null
                            ? stringClass = classForName("java.lang.String")
                            : stringClass);

            if (maskGenName == null) {
                maskGenName = "MGF1";
            }

            if (!"MGF1".equalsIgnoreCase(maskGenName)) {
                throw new IllegalArgumentException("Unsupported mgf: "
                        + maskGenName);
            }

            // deal with other optional params..

            useDigest = (Boolean) getOptionalParam(params, 4,
                    booleanClass == null
                            ? booleanClass = classForName("java.lang.Boolean")
                            : booleanClass);

            if (useDigest == null) {
                useDigest = Boolean.TRUE;
            }

            // messageDigest -- hashes the incoming message.
            // null if !useDigest -- use stream instead.
            if (useDigest) {
                messageDigest = (CryptoTransform) CryptoManager.getInstance(
                        cryptoTransformClass == null
                                ? cryptoTransformClass = classForName("com.zalmerix.ecc.scheme.CryptoTransform")
                                : cryptoTransformClass, hashName);
                messageDigest.init(GENKEY,
                        new Object[] {}, null);
            } else {
                messageDigest = null;
                messageBuffer = new ByteArrayOutputStream();
            }

            // hashFunction -- this is the "hash" specified in hashName.
            // For transform to work, this must not be null.
            hashFunction = (CryptoTransform) CryptoManager.getInstance(
                    cryptoTransformClass == null
                            ? cryptoTransformClass = classForName("com.zalmerix.ecc.scheme.CryptoTransform")
                            : cryptoTransformClass, hashName);
            hashFunction.init(GENKEY, new Object[] {},
                    null);
            // mask generation function. For transform to work, this must
            // not be null
            maskGenerator = (CryptoTransform) CryptoManager.getInstance(
                    cryptoTransformClass == null
                            ? cryptoTransformClass = classForName("com.zalmerix.ecc.scheme.CryptoTransform")
                            : cryptoTransformClass, "MGF1-" + hashName);
            // saltLength defaults to the hash length.
            saltLength = (Integer) getOptionalParam(params, 3,
                    integerClass == null
                            ? integerClass = classForName("java.lang.Integer")
                            : integerClass);
            if (saltLength == null) {
                saltLength = new Integer(hashFunction.outputSize(0, true));
            }
            if (saltLength.intValue() < 0) {
                throw new IllegalArgumentException("Negative salt length: "
                        + saltLength);
            }
            emBits = -1;

            // init key and emBits depending on mode.
            if (mode == SIGN) {
                // params[0] is for signing
                if (r == null) {
                    throw new IllegalArgumentException("rnd == null");
                }
                privateKey = (RSAPrivateKey) getTypedParam(params, 0,
                        rsaPrivateKeyClass == null
                                ? rsaPrivateKeyClass = classForName("com.zalmerix.ecc.rsa.RSAPrivateKey")
                                : rsaPrivateKeyClass);
                emBits = privateKey.n().bitLength() - 1;
            } else {
                // params[0] is for verification
                publicKey = (RSAPublicKey) getTypedParam(params, 0,
                        rsaPublicKeyClass == null
                                ? rsaPublicKeyClass = classForName("com.zalmerix.ecc.rsa.RSAPublicKey")
                                : rsaPublicKeyClass);
                emBits = publicKey.n().bitLength() - 1;
            }
            failed = false;
        } finally {
            if (failed) {
                reset();
            }
        }
    }

    private String stripDashes(String s) {
        if (s == null) {
            return null;
        }
        if (s.indexOf('-') == -1) {
            return s;
        }
        String ret = new String();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c != '-') {
                ret = ret + c;
            }
        }
        return ret;
    }

    /*
     * Returns params[index] checked against cl, or null when it is absent.
     */
    private Object getOptionalParam(Object[] params, int index, Class cl) {
        if ((params == null) || params.length <= index
                || params[index] == null) {
            return null;
        }
        return getTypedParam(params, index, cl);
    }

    public RSAPSS() {
        super("RSAPSS");
    }

    // sigData holds the signature; the message (or its hash) must already
    // have been passed to transform with doFinal == true.
    public boolean verify(byte[] sigData, int off, int len) {
        try {
            if (mode != VERIFY) {
                throw new IllegalStateException("Not initialized for VERIFY");
            }
            if (messageHash == null) {
                throw new IllegalStateException(
                        "Have not transformed initial message");
            }

            if (sigData == null) {
                throw new IllegalArgumentException("in==null");
            }

            if (off < 0) {
                throw new IllegalArgumentException("inOffset < 0");
            }

            if (off >= sigData.length) {
                throw new IllegalArgumentException("inOffset >= in.length");
            }

            if (len > sigData.length - off) {
                throw new IllegalArgumentException(
                        "inLen > in.length - inOffset");
            }
            int k = (publicKey.n().bitLength() + 7) / 8;
            if (k != len) {
                throw new IllegalArgumentException("Invalid length");
            }
            // 1. convert the signature to an integer and apply RSAEP.
            byte[] sig = new byte[k];
            System.arraycopy(sigData, off, sig, 0, sig.length);
            BigInteger s = Conversion.OS2IP(sig);

            RSAEP rsaep = new RSAEP(publicKey);
            BigInteger temp = rsaep.calc(s);
            byte[] em = Conversion.I2OSP(temp, (emBits + 7) / 8);

            // 3. EM is encoded message.
            int emLen = (emBits + 7) / 8;
            if (emLen < messageHash.length + saltLength.intValue() + 2) {
                return false;
            }
            // 4. Last byte must be 0xbc
            if ((em[em.length - 1] & 0xff) != 0xbc) {
                return false;
            }

            // split em into maskedDb and the hash H.
            byte[] maskedDb = new byte[emLen - messageHash.length - 1];
            System.arraycopy(em, 0, maskedDb, 0, maskedDb.length);
            byte[] H = new byte[messageHash.length];
            System.arraycopy(em, maskedDb.length, H, 0, H.length);

            // 6. See if appropriate leading bits of the MSB are cleared.
            int maskOctet = topBitMasks[(8 * emLen) - emBits];
            if ((maskedDb[0] & 0xff) != (maskedDb[0] & maskOctet & 0xff)) {
                return false;
            }

            // 7. Compute maskedDb^..
            byte[] dbMask = new byte[emLen - messageHash.length - 1];

            // ....1 generate dbMask from H
            maskGenerator.init(GENKEY,
                    new Object[] {H}, null);
            maskGenerator.transform(null, 0, 0, dbMask, 0, true);
            //
            // ....2 xor maskedDb with dbMask
            byte[] db = maskedDb; // same array, two names.
            for (int i = 0; i < db.length; ++i) {
                db[i] ^= dbMask[i];
            }
            //
            // ....3 clear remaining MS bits
            db[0] &= maskOctet;
            //
            // 8. check db -- leading zeroes followed by 1 and then
            // there is an m salt of saltLen at end of db.
            //
            // 9. check for leading zeros in the data block.
            for (int i = 0; i < emLen - messageHash.length
                    - saltLength.intValue() - 2; ++i) {
                if ((db[i] & 0xff) != 0) {
                    return false;
                }
            }
            //
            // 10. dig out salt from db. Check for 0x01 byte at end of zero
            // padding
            if ((db[emLen - messageHash.length - saltLength.intValue() - 1 - 1] & 0xff) != 0x01) {
                return false;
            }
            //
            // 11. get salt.
            byte[] salt = new byte[saltLength.intValue()];
            System.arraycopy(db, db.length - salt.length, salt, 0, salt.length);
            //
            // 12. check if equal.
            byte mPrime[] = new byte[8 + messageHash.length + salt.length];
            System.arraycopy(messageHash, 0, mPrime, 8, messageHash.length);
            System.arraycopy(salt, 0, mPrime, 8 + messageHash.length,
                    salt.length);
            byte[] hp = hashFunction.transform(mPrime, 0, mPrime.length, true);
            boolean ret = Arrays.equals(H, hp);
            return ret;
        } catch (ConversionException e) {
            return false;
        } catch (RSAException e) {
            return false;
        } finally {
            reset();
        }
    }

    public int outputSize(int inLen, boolean finalOp)
            throws IllegalStateException {
        if (mode == SIGN) {
            if (finalOp) {
                return (privateKey.n().bitLength() + 7) / 8;
            }
            return 0;
        } else if (mode == VERIFY) {
            return 0;
        }
        throw new IllegalStateException("Not initialized");
    }

    public int transform(byte[] A, int offset, int len, byte[] out,
            int outOff, boolean doFinal) throws IllegalArgumentException,
            IllegalStateException {
        if ((mode != SIGN)
                && (mode != VERIFY)) {
            throw new IllegalStateException("Not initialized");
        }
        if (mode == SIGN) {
            return signPss(A, offset, len, out, outOff, doFinal);
        }
        return updateMessage(A, offset, len, out, outOff, doFinal);
    }

    private int updateMessage(byte A[], int offset, int len, byte out[],
            int outOff, boolean doFinal) {
        if (messageHash != null) {
            throw new IllegalStateException("Already called with done==true");
        }
        if (messageDigest != null) {
            // we're using a real hash,
            messageDigest.transform(A, offset, len, false);
        } else {
            // just writing...
            messageBuffer.write(A, offset, len);
        }
        if (!doFinal) {
            return 0;
        }
        if (messageDigest != null) {
            messageHash = messageDigest.transform(null, 0, 0, true);
        } else {
            messageHash = messageBuffer.toByteArray();
        }
        if (messageHash.length != hashFunction.outputSize(0, true)) {
            throw new IllegalArgumentException(
                    "Input does not match correct hash length");
        }
        // note: we do not write this at end. This is a verification.
        return 0;
    }

    // //////////////////////////////////////////////////////////////////
    // begin signing methods.
    //
    private int signPss(byte a[], int inOff, int len, byte out[], int outOff,
            boolean doFinal) {
        boolean transient_ = false;
        try {
            // 1. write the message in
            if (messageDigest != null) {
                messageDigest.transform(a, inOff, len, null, 0, false);
            } else {
                messageBuffer.write(a, inOff, len);
            }
            if (!doFinal) {
                // keep the state for further input
                transient_ = true;
                return 0;
            }
            // insist on a correctly sized output array
            if (out == null) {
                throw new IllegalArgumentException("out == null");
            }
            if (outOff < 0) {
                throw new IllegalArgumentException("outOffset < 0");
            }
            if (outOff > out.length) {
                throw new IllegalArgumentException("outOffset > out.length");
            }

            if (out.length - outOff < outputSize(0, true)) {
                throw new IllegalArgumentException("out too small");
            }

            // 2. do a messageDigest transformation on all the outstanding
            // bytes
            byte[] mHash;
            if (messageDigest != null) {
                mHash = messageDigest.transform(a, 0, 0, true);
            } else {
                mHash = messageBuffer.toByteArray();
            }
            //
            if (mHash.length != hashFunction.outputSize(0, true)) {
                throw new IllegalArgumentException(
                        "Input does not match correct hash length");
            }
            // 3. EM is encoded message.
            int hLen = mHash.length;
            int emLen = (emBits + 7) / 8;
            if (emLen < hLen + saltLength.intValue() + 2) {
                throw new IllegalStateException("encoding error");
            }

            // 4. generate random salt of saltLen bytes
            byte[] salt = new byte[saltLength.intValue()];
            if (salt.length != 0) {
                random.nextBytes(salt);
            }
            // 5. M' = 0x00{8} || mHash || salt
            byte mPrime[] = new byte[8 + hLen + salt.length];
            System.arraycopy(mHash, 0, mPrime, 8, hLen);
            System.arraycopy(salt, 0, mPrime, 8 + hLen, salt.length);
            // 6. H = hash(m')
            byte[] H = hashFunction.transform(mPrime, 0, mPrime.length, true);
            // 7. DB -- stuff the bits in.
            int psLen = emLen - salt.length - hLen - 2;
            byte[] db = new byte[psLen + 1 + salt.length];
            db[psLen] = (byte) 0x01;
            System.arraycopy(salt, 0, db, psLen + 1, salt.length);
            // 8. dbMask = MGF(H)
            maskGenerator.init(GENKEY,
                    new Object[] {H}, null);
            byte[] dbMask = new byte[emLen - H.length - 1];
            // ....1 generate the mask
            maskGenerator.transform(null, 0, 0, dbMask, 0, true);
            // ....2 maskedDb = db xor dbMask
            byte[] maskedDb = db; // same array, two names.
            for (int i = 0; i < maskedDb.length; ++i) {
                maskedDb[i] ^= dbMask[i];
            }

            // 9. clear first (8*emLen - emBits) bits of leftmost byte of
            // maskedDb
            int byteBits = (8 * emLen) - emBits;
            int rightMask = topBitMasks[byteBits];
            maskedDb[0] &= rightMask;
            // 10. build em = maskedDb || h || 0xbc
            byte[] em = new byte[maskedDb.length + H.length + 1];
            System.arraycopy(maskedDb, 0, em, 0, maskedDb.length);
            System.arraycopy(H, 0, em, maskedDb.length, H.length);
            em[em.length - 1] = (byte) 0xbc;

            // 11. convert encoded message, em, to an integer message
            // representative and apply RSADP
            byte[] s = Conversion.I2OSP(
                    (new RSADP(privateKey)).calc(Conversion.OS2IP(em)),
                    (privateKey.n().bitLength() + 7) / 8);

            // 12. check for correct lengths
            if (s.length != (privateKey.n().bitLength() + 7) / 8) {
                throw new IllegalStateException("incorrect length");
            }
            //
            // 13. return s as the signature
            System.arraycopy(s, 0, out, outOff, s.length);
            return s.length;
        } catch (ConversionException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (RSAException e) {
            throw new IllegalStateException(e.getMessage());
        } finally {
            // see if this is a transient op or not.
            if (doFinal || !transient_) {
                reset();
            }
        }
    }

    //
    // end signing methods.
    //

    // /////////// serialization.

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(privateKey);
        out.writeObject(publicKey);
        out.writeObject(hashName);
        out.writeObject(maskGenName);
        out.writeObject(saltLength);
        out.writeObject(useDigest);
        out.writeObject(messageDigest);
        out.writeObject(hashFunction);
        out.writeObject(maskGenerator);
        out.writeInt(emBits);
        out.writeObject(messageBuffer == null ? null : messageBuffer.toByteArray());
        out.writeObject(messageHash);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        privateKey = (RSAPrivateKey) in.readObject();
        publicKey = (RSAPublicKey) in.readObject();
        hashName = (String) in.readObject();
        maskGenName = (String) in.readObject();
        saltLength = (Integer) in.readObject();
        useDigest = (Boolean) in.readObject();
        messageDigest = (CryptoTransform) in.readObject();
        hashFunction = (CryptoTransform) in.readObject();
        maskGenerator = (CryptoTransform) in.readObject();
        emBits = in.readInt();
        byte[] buffered = (byte[]) in.readObject();
        if (buffered != null) {
            messageBuffer = new ByteArrayOutputStream();
            messageBuffer.write(buffered, 0, buffered.length);
        }
        messageHash = (byte[]) (byte[]) in.readObject();
    }

    static Class stringClass;

    static Class booleanClass;

    static Class cryptoTransformClass;

    static Class integerClass;

    static Class rsaPrivateKeyClass;

    static Class rsaPublicKeyClass;

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
