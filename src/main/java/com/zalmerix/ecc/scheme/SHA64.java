/*
 * Holds the 64-bit-word compression and state handling that subclasses complete by setting
 * initialState. reset copies initialState into hashState after the superclass reset, so
 * initialState must be set first. compress folds one 128-byte block into hashState. writeBitLength
 * builds the 128-bit length field from bitCount and the bytes of the final block. getStateWords
 * and setStateWords move hashState in and out as unsigned BigIntegers, and the private
 * serialization methods write and read hashState and initialState in that order.
 */
package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * The 64-bit word core shared by SHA-384 and SHA-512 (FIPS 180-2): 128-byte blocks,
 * eight 64-bit state words and a 128-bit message length.
 *
 * @see SHA384
 * @see SHA512
 */
public abstract class SHA64 extends SHA implements Serializable {

    private static final long serialVersionUID = 1L;

    protected long[] hashState = new long[8];
    /**
     * Supplied by the subclass. reset copies its first eight words.
     */
    protected long[] initialState;

    protected SHA64(String algorithm) {
        super(algorithm);
    }

    public void reset() {
        super.reset();
        System.arraycopy(initialState, 0, hashState, 0, 8);
    }

    protected int blockSize() {
        return 128;
    }

    /**
     * Puts the message length in bits, big-endian, into bytes 112 to 127 of the buffer.
     * bitCount holds the count of whole blocks.
     */
    protected void writeBitLength(int bytesInBlock) {
        // bitCount[0] counts whole 128-byte blocks, so shifting by 10 multiplies by 1024 bits per
        // block. bytesInBlock is below 128, so its bit count fits in the low 10 bits and the OR
        // acts as addition. For example, 3 blocks and 5 bytes give 3072 | 40 = 3112.
        long low = (bitCount[0] << 10) | ((long) bytesInBlock << 3);
        // The 10 bits pushed out of bitCount[0] (its top 10, via >>> 54) go under bitCount[1]
        // shifted by 10, forming the upper 64 bits of the length.
        long high = (bitCount[1] << 10) | (bitCount[0] >>> 54);
        for (int i = 0; i < 8; i++) {
            // Byte 119 and byte 127 get the lowest byte of each half, so high fills bytes 112 to
            // 119 and low fills bytes 120 to 127, big-endian.
            buffer[119 - i] = (byte) (high >>> (8 * i));
            buffer[127 - i] = (byte) (low >>> (8 * i));
        }
    }

    protected void compress(byte[] block, int offset) {
        long[] w = new long[80];
        // The first 16 schedule words are the block read big-endian, eight bytes each. offset
        // advances 128 bytes in all.
        for (int t = 0; t < 16; t++) {
            long v = 0;
            for (int j = 0; j < 8; j++) {
                v = (v << 8) | (block[offset++] & 0xFF);
            }
            w[t] = v;
        }
        for (int t = 16; t < 80; t++) {
            long w2 = w[t - 2];
            long w15 = w[t - 15];
            // Schedule expansion: sigma1 of w[t-2] uses rotations 19 and 61 and shift 6, and
            // sigma0 of w[t-15] uses rotations 1 and 8 and shift 7. Long addition wraps mod 2^64.
            w[t] = (Long.rotateRight(w2, 19) ^ Long.rotateRight(w2, 61) ^ (w2 >>> 6)) + w[t - 7]
                    + (Long.rotateRight(w15, 1) ^ Long.rotateRight(w15, 8) ^ (w15 >>> 7)) + w[t - 16];
        }
        long a = hashState[0];
        long b = hashState[1];
        long c = hashState[2];
        long d = hashState[3];
        long e = hashState[4];
        long f = hashState[5];
        long g = hashState[6];
        long h = hashState[7];
        for (int t = 0; t < 80; t++) {
            // t1 adds to h: Sigma1(e), the choice of f where e has a one bit and g elsewhere, the
            // round constant, and the schedule word.
            long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
                    + ((e & f) ^ (~e & g)) + roundConstants[t] + w[t];
            // t2 is Sigma0(a) plus the bitwise majority of a, b and c.
            long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
                    + ((a & b) ^ (a & c) ^ (b & c));
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }
        // Feed-forward: the working registers are added onto the chaining value from before this
        // block.
        hashState[0] += a;
        hashState[1] += b;
        hashState[2] += c;
        hashState[3] += d;
        hashState[4] += e;
        hashState[5] += f;
        hashState[6] += g;
        hashState[7] += h;
    }

    protected BigInteger[] getStateWords() {
        BigInteger[] words = new BigInteger[hashState.length];
        for (int i = 0; i < hashState.length; i++) {
            // Long.toUnsignedString keeps words whose top bit is set positive: -1L becomes
            // 18446744073709551615, not -1.
            words[i] = new BigInteger(Long.toUnsignedString(hashState[i]));
        }
        return words;
    }

    protected void setStateWords(BigInteger[] words) {
        for (int i = 0; i < words.length && i < hashState.length; i++) {
            // longValue keeps the low 64 bits, so the unsigned values from getStateWords come back
            // as the same longs. Words past eight are ignored, and a shorter array leaves the rest
            // unchanged.
            hashState[i] = words[i].longValue();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(hashState);
        out.writeObject(initialState);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads the arrays in the same order writeObject wrote them.
        hashState = (long[]) in.readObject();
        initialState = (long[]) in.readObject();
    }

    // SHA-512 round constants
    private static final long[] roundConstants = {
        0x428A2F98D728AE22L, 0x7137449123EF65CDL, 0xB5C0FBCFEC4D3B2FL, 0xE9B5DBA58189DBBCL,
        0x3956C25BF348B538L, 0x59F111F1B605D019L, 0x923F82A4AF194F9BL, 0xAB1C5ED5DA6D8118L,
        0xD807AA98A3030242L, 0x12835B0145706FBEL, 0x243185BE4EE4B28CL, 0x550C7DC3D5FFB4E2L,
        0x72BE5D74F27B896FL, 0x80DEB1FE3B1696B1L, 0x9BDC06A725C71235L, 0xC19BF174CF692694L,
        0xE49B69C19EF14AD2L, 0xEFBE4786384F25E3L, 0x0FC19DC68B8CD5B5L, 0x240CA1CC77AC9C65L,
        0x2DE92C6F592B0275L, 0x4A7484AA6EA6E483L, 0x5CB0A9DCBD41FBD4L, 0x76F988DA831153B5L,
        0x983E5152EE66DFABL, 0xA831C66D2DB43210L, 0xB00327C898FB213FL, 0xBF597FC7BEEF0EE4L,
        0xC6E00BF33DA88FC2L, 0xD5A79147930AA725L, 0x06CA6351E003826FL, 0x142929670A0E6E70L,
        0x27B70A8546D22FFCL, 0x2E1B21385C26C926L, 0x4D2C6DFC5AC42AEDL, 0x53380D139D95B3DFL,
        0x650A73548BAF63DEL, 0x766A0ABB3C77B2A8L, 0x81C2C92E47EDAEE6L, 0x92722C851482353BL,
        0xA2BFE8A14CF10364L, 0xA81A664BBC423001L, 0xC24B8B70D0F89791L, 0xC76C51A30654BE30L,
        0xD192E819D6EF5218L, 0xD69906245565A910L, 0xF40E35855771202AL, 0x106AA07032BBD1B8L,
        0x19A4C116B8D2D0C8L, 0x1E376C085141AB53L, 0x2748774CDF8EEB99L, 0x34B0BCB5E19B48A8L,
        0x391C0CB3C5C95A63L, 0x4ED8AA4AE3418ACBL, 0x5B9CCA4F7763E373L, 0x682E6FF3D6B2B8A3L,
        0x748F82EE5DEFB2FCL, 0x78A5636F43172F60L, 0x84C87814A1F0AB72L, 0x8CC702081A6439ECL,
        0x90BEFFFA23631E28L, 0xA4506CEBDE82BDE9L, 0xBEF9A3F7B2C67915L, 0xC67178F2E372532BL,
        0xCA273ECEEA26619CL, 0xD186B8C721C0C207L, 0xEADA7DD6CDE0EB1EL, 0xF57D4F7FEE6ED178L,
        0x06F067AA72176FBAL, 0x0A637DC5A2C898A6L, 0x113F9804BEF90DAEL, 0x1B710B35131C471BL,
        0x28DB77F523047D84L, 0x32CAAB7B40C72493L, 0x3C9EBE0A15C9BEBCL, 0x431D67C49C100D4CL,
        0x4CC5D4BECB3E42B6L, 0x597F299CFC657E2AL, 0x5FCB6FAB3AD6FAECL, 0x6C44198C4A475817L
    };
}
