/*
 * Generates an RSA key pair whose modulus has exactly the requested bit length. init takes the key
 * size and an optional public exponent, and needs a Random. transformToObject then draws primes p
 * and q from that Random until they suit the exponent and size, derives d and the CRT values, and
 * returns the private and public keys together in one array. conditionalTestObject checks such an
 * array by signing and verifying a fixed message.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.util.DebugPrinter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * This generates an RSA private and the corresponding public key via the
 * transformToObject method.
 *
 */
public final class RSAKeyGen extends CryptoTransform implements Serializable {

    private static final long serialVersionUID = -5753635440887043966L;

    /**
     * Required bit length of n; 512 after reset.
     */
    private int keySize;

    /**
     * Null until init or the first transformToObject sets it; once the default is filled in it
     * stays for later calls until reset.
     */
    private BigInteger publicExponent;

    /**
     * Certainty passed to the BigInteger prime constructor: a returned number is composite with
     * probability at most 2^-80.
     */
    private int primeCertainty = 80;

    public RSAKeyGen() {
        super("RSA");
        reset();
    }

    public void reset() {
        super.reset();
        // defaults
        keySize = 512;
        primeCertainty = 80;
        publicExponent = null;
    }

    /**
     * Requires mode GENKEY, a non-null Random and params with an Integer key size at params[0];
     * params[1], if present, is a byte array read as an unsigned big-endian exponent. Anything
     * else resets and throws IllegalArgumentException.
     */
    public void init(int mode, Object[] params, Random r)
            throws IllegalArgumentException {
        reset();
        super.init(mode, params, r);
        if ((mode == GENKEY) && r != null
                && params != null) {
            keySize = ((Integer) params[0]).intValue();
            if (params.length >= 2) {
                publicExponent = new BigInteger(1, (byte[]) (byte[]) params[1]);
            }
            return;
        }
        reset();
        throw new IllegalArgumentException("wrong params");
    }

    /**
     * Always returns zero
     */
    public int outputSize(int inLen, boolean finalOp) {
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

    public Object transformToObject(byte ain[], int inOff, int Len,
            boolean doFinal) throws IllegalArgumentException,
            IllegalStateException {
        if (mode != GENKEY) {
            throw new IllegalStateException("not init");
        }
        BigInteger bigone = BigInteger.valueOf(1L);
        if (publicExponent == null) {
            // default is 0x10001
            publicExponent = new BigInteger(new byte[] {(byte) 1, (byte) 0,
                    (byte) 1});
        }
        BigInteger p, p1, q, q1, phi, n, d, dp, dq, c;
        while (true) {
            // p gets the larger half of the bits and q the rest; for keySize 1025, p has 513 bits
            // and q has 512.
            p = new BigInteger((keySize + 1) / 2, primeCertainty, random);
            p1 = p.subtract(bigone);
            q = new BigInteger(keySize - (keySize + 1) / 2, primeCertainty,
                    random);
            q1 = q.subtract(bigone);
            // Retries unless e is coprime to both p-1 and q-1, since otherwise the modInverse
            // calls below would throw.
            if (!publicExponent.gcd(p1).equals(bigone)
                    || !publicExponent.gcd(q1).equals(bigone)) {
                continue;
            }

            n = p.multiply(q);
            // Two 256-bit primes multiply to 511 or 512 bits, so a 512-bit request is retried
            // until the product has exactly 512 bits; equal primes are also rejected.
            if ((n.bitLength() != keySize) || p.equals(q)) {
                continue;
            }
            break;
        }
        // other constants
        dp = publicExponent.modInverse(p1);
        dq = publicExponent.modInverse(q1);
        c = q.modInverse(p);
        // p and q are odd, so clearing bit 0 gives p-1 and q-1, and phi is (p-1)(q-1).
        phi = p.clearBit(0).multiply(q.clearBit(0));
        d = publicExponent.modInverse(phi);
        // Index 0 holds the private key and index 1 the public key, the layout
        // conditionalTestObject casts back.
        return new RSAKey[] {
                new RSAPrivateKey(n, publicExponent, d, p, q, dp, dq, c),
                new RSAPublicKey(n, publicExponent)};
    }

    /**
     * Pairwise check: signs a fixed message with the private key using EMSA-PKCS1-v1_5 over SHA-1
     * and verifies it with the public key, returning the verify result; any exception is printed
     * and yields false.
     */
    protected boolean conditionalTestObject(byte a[], int off, int len,
            boolean doFinal, Object key) {
        RSAPrivateKey priv = (RSAPrivateKey) ((Object[]) (Object[]) key)[0];
        RSAPublicKey pub = (RSAPublicKey) ((Object[]) (Object[]) key)[1];
        byte message[] = "Romanes eunt domus".getBytes();
        RSA rsa = new RSA();
        try {
            Object p[] = {"SHA-1"};
            rsa.init(SIGN, (new Object[] {priv, "EMSA-PKCS1-v1_5-Encode", p}),
                    random);
            byte signature[] = rsa.transform(message, 0, message.length, true);
            // check failure code
            if (isVerifyFailed()) {
                DebugPrinter.printOldHex("RSA Keygen: modifying sig first byte",
                        signature);
                signature[0] = (byte) ((signature[0] & 0xff) ^ 1);
                DebugPrinter.printNewHex(signature);
            }
            rsa.init(VERIFY, new Object[] {pub, "EMSA-PKCS1-v1_5-Encode", p}, null);
            rsa.transform(message, 0, message.length, true);
            if (rsa.verify(signature, 0, signature.length)) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Writes key size, exponent and certainty; readObject must read them back in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(keySize);
        out.writeObject(publicExponent);
        out.writeInt(primeCertainty);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        keySize = in.readInt();
        publicExponent = (BigInteger) in.readObject();
        primeCertainty = in.readInt();
    }

}
