package com.zalmerix.ecc.util;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * Hash DRBG. Output is made by hashing a counter that starts at V; afterwards V is updated from its hash, C and the
 * reseed counter.
 */
public abstract class HashRandom
        extends HashOperationRandom
        implements Serializable {

    private static final long serialVersionUID = -7325071804823002016L;

    /*
     * Flag passed on to the parent DRBG.
     */
    private static boolean legacyMode = false;

    /*
     * The V state value.
     */
    private byte[] stateV = null;

    /*
     * The C value, derived from V.
     */
    private byte[] stateC = null;

    /*
     * Number of generate calls since the last instantiate or reseed, starting at 1.
     */
    private int reseedCounter;

    /*
     * Seed length in bits used by the derivation.
     */
    private int seedBits;

    /**
     * @param hashName  The name of the hash.
     * @param blockBits The hash output size in bits; the security strength may be at most half of it.
     * @param seedBits  The seed length in bits.
     * @param subReseed Passed on to the parent DRBG.
     */
    HashRandom(String hashName, int blockBits, int seedBits, long subReseed) {
        super(hashName, blockBits, subReseed, legacyMode);
        if (securityStrength > blockBits / 2) {
            throw new IllegalArgumentException("Invalid security strength value");
        }
        this.seedBits = seedBits;
    }

    /**
     * Derives V from the inputs and the entropy, then C from V, and sets the reseed counter to 1.
     */
    void instantiate(byte[] nonce, byte[] additionalInfo) {
        stateV = generateBlock(concat(concat(nonce, additionalInfo), entropy), seedBits);
        stateC = generateBlock(concat(new byte[]{0x00}, stateV), seedBits);
        reseedCounter = 1;
    }

    /**
     * Derives a new V from the old V and the new inputs, then C from V, and sets the reseed counter to 1.
     *
     * @param entropy  The new data from the entropy source.
     * @param optional Further input appended after the entropy.
     */
    void reseed(byte[] entropy, byte[] optional) {
        stateV = generateBlock(concat(concat(concat(new byte[]{(byte) 0x01}, stateV), entropy), optional), seedBits);
        stateC = generateBlock(concat(new byte[]{0x00}, stateV), seedBits);
        reseedCounter = 1;
    }

    /**
     * Fills the buffer with output and updates V. When the reseed counter passes its limit, the reseed flag is set
     * and nothing is generated.
     *
     * @param suppliedBytes The buffer to fill.
     * @param optional      Optional additional input, may be null.
     */
    void generate(byte[] suppliedBytes, byte[] optional) {
        if (reseedCounter > 536870912) {
            reseedOnGenerate = true;
            return;
        }
        if (optional != null) {
            hashTransform.init(CryptoTransform.GENKEY, null, null);
            hashTransform.transform(new byte[]{(byte) 0x02}, 0, 1, false);
            hashTransform.transform(stateV, 0, stateV.length, false);
            byte[] optionalHash = hashTransform.transform(optional, 0, optional.length, true);
            stateV = sumArrays(new byte[][]{stateV, optionalHash}, seedBits / 8);
        }
        copyNullable(suppliedBytes);
        hashTransform.init(CryptoTransform.GENKEY, null, null);
        hashTransform.transform(new byte[]{(byte) 0x03}, 0, 1, false);
        byte[] h = hashTransform.transform(stateV, 0, stateV.length, true);
        stateV = sumArrays(new byte[][]{stateV, h, stateC, BigInteger.valueOf(reseedCounter).toByteArray()}, seedBits / 8);
        reseedCounter++;
    }

    /**
     * Fills the buffer with hashes of a counter that starts at a copy of V.
     *
     * @param suppliedBytes The buffer to fill.
     */
    private void copyNullable(byte[] suppliedBytes) {
        if (suppliedBytes == null) {
            throw new IllegalStateException("buffer is null");
        }
        int bitLength = suppliedBytes.length << 3;
        int iterations = bitLength / blockBits;
        if ((bitLength % blockBits) > 0) {
            iterations++;
        }
        if (iterations == 0) {
            return;
        }
        byte[] m = ArrayCopy.copyBytes(stateV);
        byte[] append = null;
        for (int i = 0; i < iterations; i++) {
            hashTransform.init(CryptoTransform.GENKEY, null, null);
            byte[] app = hashTransform.transform(m, 0, m.length, true);
            sha1Digest(app);
            append = concat(append, app);
            m = incrementCounter(m, seedBits / 8);
        }
        System.arraycopy(append, 0, suppliedBytes, 0, suppliedBytes.length);
    }

    /*
     * Writes the seed length, V and C.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.writeInt(seedBits);
        out.writeObject(stateV);
        out.writeObject(stateC);
    }

    /*
     * Reads the fields in the order written by writeObject.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        seedBits = in.readInt();
        stateV = (byte[]) in.readObject();
        stateC = (byte[]) in.readObject();
    }

    public static final class SHA512Random
            extends HashRandom
            implements Serializable {
        private static final long serialVersionUID = -226960882414164775L;

        public SHA512Random() {
            super("SHA512", 512, 888, 0x0000000800000000L);
        }
    }

    public static final class SHA384Random
            extends HashRandom
            implements Serializable {
        private static final long serialVersionUID = -3975227580187061114L;

        public SHA384Random() {
            super("SHA384", 384, 888, 0x0000000800000000L);
        }
    }

    public static final class SHA256Random
            extends HashRandom
            implements Serializable {
        private static final long serialVersionUID = -6023132380438255260L;

        public SHA256Random() {
            super("SHA256", 256, 440, 0x0000000800000000L);
        }
    }

    public static final class SHA224Random
            extends HashRandom
            implements Serializable {
        private static final long serialVersionUID = 1822287370219406167L;

        public SHA224Random() {
            super("SHA224", 224, 440, 0x0000000800000000L);
        }
    }

    public static final class SHA1Random
            extends HashRandom
            implements Serializable {
        private static final long serialVersionUID = -7826847218921401420L;

        public SHA1Random() {
            super("SHA-1", 160, 440, 0x0000000800000000L);
        }
    }
}
