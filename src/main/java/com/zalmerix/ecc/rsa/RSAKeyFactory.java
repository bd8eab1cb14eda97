/*
 * Turns a DER-encoded key into an RSAPublicKey or RSAPrivateKey object. init, called with GENKEY
 * and a Class in params[0], sets usePublicKey to pick which of the two is produced.
 * transformToObject then decodes the outer key info structure, checks its algorithm name, decodes
 * the inner structure and builds the key from its integers. outputSize and transform produce no
 * bytes, so transformToObject is the only output path, and usePublicKey is the only field this
 * class writes during serialization.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.encoding.keys.IntegerPair;
import com.zalmerix.ecc.encoding.keys.RsaPrivateKey;
import com.zalmerix.ecc.encoding.info.PrivateKeyInfo;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.scheme.CryptoTransform;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * This generates an RSA public or private key object from a corresponding
 * ASN.1 DER-encoded byte array.
 */
public final class RSAKeyFactory extends CryptoTransform implements Serializable {
    private static final long serialVersionUID = 4442960010228794063L;

    /**
     * True when init was given the RSAPublicKey class; false selects private-key decoding and is
     * also the value after reset.
     */
    private boolean usePublicKey;

    public RSAKeyFactory() {
        super("RSAKEYFAC");
    }

    public void reset() {
        super.reset();
        usePublicKey = false;
    }

    /**
     * Requires mode == GENKEY and non-null params whose first element is the RSAPublicKey or
     * RSAPrivateKey Class object; any other mode, null params or other first element resets the
     * object and throws IllegalArgumentException.
     */
    public void init(int mode, Object[] params, Random r)
            throws IllegalArgumentException {
        // Stays true only when one of the two key classes matched, which decides whether the check
        // below throws.
        boolean flag = false;
        reset();
        super.init(mode, params, r);
        if ((mode == GENKEY) && params != null) {
            flag = true;
            // The Class objects are looked up by name on first use and cached in the static fields
            // below.
            if (params[0].equals(publicKeyClass == null
                            ? publicKeyClass = classForName("com.zalmerix.ecc.rsa.RSAPublicKey")
                            : publicKeyClass)) {
                usePublicKey = true;
            } else if (!params[0].equals(privateKeyClass == null
                    ? privateKeyClass = classForName("com.zalmerix.ecc.rsa.RSAPrivateKey")
                    : privateKeyClass)) {
                flag = false;
            }
        }
        if (!flag) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }

    public boolean isIncremental() {
        return false;
    }

    /**
     * Always returns zero
     */
    public int outputSize(int inputLen, boolean doFinal)
            throws IllegalStateException {
        return 0;
    }

    /**
     * Always returns zero
     */
    public int transform(byte ain[], int inOff, int inLen, byte aout[],
            int outOff, boolean doFinal) throws IllegalArgumentException,
            IllegalStateException {
        return 0;
    }

    /*
     * Public keys: the outer key info structure is decoded first, then the
     * embedded pair of modulus and public exponent.
     *
     * Private keys: the outer envelope is decoded first, then the embedded
     * RSA private key (modulus, public exponent, private exponent, both
     * primes, both CRT exponents and the CRT coefficient).
     */
    public Object transformToObject(byte in[], int inOff, int inLen,
            boolean doFinal) throws IllegalArgumentException,
            IllegalStateException {
        if (mode != GENKEY) {
            throw new IllegalStateException("wrong mode");
        }
        // Copies exactly inLen bytes from inOff so the decoder sees only the requested slice;
        // doFinal is not consulted.
        byte din[] = new byte[inLen];
        System.arraycopy(in, inOff, din, 0, inLen);
        try {
            if (usePublicKey) {
                // For public keys the inner field of the outer structure holds the DER pair of
                // modulus n and exponent e.
                PrivateKeyInfo pki = new PrivateKeyInfo();
                pki.decode(din);
                if (pki.getAlgorithm().getAlgorithmName() != "RSA") {
                    throw new IllegalArgumentException("Not an RSA key");
                }
                IntegerPair ip = new IntegerPair();
                ip.decode(pki.getPrivateKey());
                BigInteger n = ip.getFirst();
                BigInteger e = ip.getSecond();
                return new RSAPublicKey(n, e);
            }
            com.zalmerix.ecc.asn1.pkcs.pkcs8.PrivateKeyInfo pke = new com.zalmerix.ecc.asn1.pkcs.pkcs8.PrivateKeyInfo();
            pke.decode(din);
            if (pke.getAlgorithm().getAlgorithmName() != "RSA") {
                throw new IllegalArgumentException("Not an RSA key");
            }
            // The inner RSA private key supplies all eight integers, passed to RSAPrivateKey in
            // the order n, e, d, p, q, dp, dq, c.
            RsaPrivateKey rpk = new RsaPrivateKey();
            rpk.decode(pke.getPrivateKey());
            BigInteger n = rpk.getModulus();
            BigInteger e = rpk.getPublicExponent();
            BigInteger d = rpk.getPrivateExponent();
            BigInteger p = rpk.getPrime1();
            BigInteger q = rpk.getPrime2();
            BigInteger dp = rpk.getExponent1();
            BigInteger dq = rpk.getExponent2();
            BigInteger c = rpk.getCoefficient();
            return new RSAPrivateKey(n, e, d, p, q, dp, dq, c);
        } catch (ASN1Exception ae) {
            throw new IllegalArgumentException("ASN.1 Parsing Error");
        }
    }

    /**
     * Only the public/private choice is written, boxed as a Boolean; readObject unboxes it.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(new Boolean(usePublicKey));
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        usePublicKey = (Boolean) in.readObject();
    }

    static Class publicKeyClass;

    static Class privateKeyClass;

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so the lookup can sit
     * inside the conditional expressions in init.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
