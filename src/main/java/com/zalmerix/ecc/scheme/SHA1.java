/*
 * Computes SHA-1 digests over 64-byte blocks with a 20-byte output, using the block counter and
 * buffer kept by SHA. It overrides transform with its own buffering and padding. On the last call,
 * appendLength places a 64-bit big-endian bit length in the final eight bytes. compress folds each
 * block into five chaining words, and writeDigest emits them big-endian. getStateWords and
 * setStateWords expose those words as unsigned BigIntegers so the superclass can save and restore
 * a running hash under the SHA-1 OID.
 */
package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

public final class SHA1 extends SHA implements Serializable {

    private static final long serialVersionUID = 924619517842158430L;

    /**
     * Holds the 80 expanded message words of the block being compressed; compress rewrites every
     * entry on each call, so values left between calls do not affect results.
     */
    private int[] schedule = new int[80];
    /**
     * Five 32-bit chaining words: reset loads the SHA-1 initial values, and each compress adds its
     * round output into them.
     */
    private int[] state = new int[5];

    /**
     * Copies the schedule and chaining words after the superclass has copied the buffer and block
     * counter, giving a separate hasher at the same point in the message.
     */
    protected SHA1(final SHA1 other) {
        super(other);
        System.arraycopy(other.schedule, 0, schedule, 0, 80);
        System.arraycopy(other.state, 0, state, 0, 5);
        bufferLength = other.bufferLength;
    }

    public SHA1() {
        super("SHA-1");
    }

    /**
     * Clears the schedule and loads the standard SHA-1 initial chaining values; the superclass
     * reset has already zeroed the block counter.
     */
    public void reset() {
        super.reset();
        for (int index = 0; index < schedule.length; index++) {
            schedule[index] = 0;
        }
        bufferLength = 0;
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
    }

    /**
     * reset runs before super.init, so the chaining words hold their initial values before any
     * saved state is restored over them.
     */
    public void init(int mode, Object[] params, Random random)
            throws IllegalArgumentException {
        if (mode != GENKEY) {
            throw new IllegalArgumentException("wrong mode");
        }
        reset();
        super.init(mode, params, random);
    }

    /**
     * This path does no range checks before copying; a null in skips absorption, so a caller can
     * finish with only last set.
     */
    public int transform(byte[] in, int inOff, int len, byte[] out,
                         int outOff, boolean last)
            throws IllegalArgumentException, IllegalStateException {
        if (this.mode != GENKEY) {
            throw new IllegalStateException("not initialized.");
        }
        if (in != null) {
            int calc = blockSize - bufferLength;
            int tmpLength = len;
            if (calc > len) {
    	    	/* there is enough space in buffer, so just copy */
                copyBytes(in, inOff, buffer, bufferLength, len);
                bufferLength += len;
            } else {
	    		/* fill the buffer */
                copyBytes(in, inOff, buffer, bufferLength, calc);
                if (++bitCount[0] == 0) {
                    ++bitCount[1];
                }
                /** compress buffer */
                compress(buffer, 0);
                len -= calc;
                inOff += calc;
                while (len >= blockSize) {
                    if (++bitCount[0] == 0) {
                        ++bitCount[1];
                    }
                    compress(in, inOff);
                    len -= blockSize;
                    inOff += blockSize;
                }
                // Leftover bytes, fewer than 64, wait in the buffer, and bufferLength records how
                // many.
                if (len != 0) {
                    copyBytes(in, inOff, buffer, 0, len);
                }
                bufferLength = len;
            }
        }
        if (last) {
            // The message length in bits comes from whole compressed blocks plus buffered bytes,
            // before the marker is added. For example, 3 blocks and 10 buffered bytes give (3 * 64
            // + 10) << 3 = 1616 bits.
            long bitLen = ((bitCount[0] * blockSize()) + bufferLength)
                    << 3;
            buffer[bufferLength++] = (byte) 0x80;
            // rem is 56 here, so a marker landing at index 56 or later leaves no room for the
            // 8-byte length; an extra block is compressed first, and then the whole 64-byte buffer
            // is cleared.
            int rem = blockSize - (blockSize >>> 3);
            if (bufferLength > rem) {
                for (int i = bufferLength; i < blockSize; i++) {
                    buffer[i] = 0;
                }
                compress(buffer, 0);
                /** fill buffer with zeroes */
                for (int i = 0; i < 64; i++) {
                    buffer[i] = 0;
                }
            } else {
                for (int i = bufferLength; i < 64; i++) {
                    buffer[i] = 0;
                }
            }
            // appendLength relies on the zeros written above because it skips a length half that
            // is zero; after the final compress the digest is written and init restarts the
            // hasher.
            appendLength(bitLen);
            compress(buffer, 0);
            writeDigest(out, outOff);
            /** recall init */
            init(GENKEY, null, random);
            return getDigestSize();
        }
        return 0;
    }

    /**
     * Runs the 80 SHA-1 rounds on one 64-byte block read big-endian from in at inOff. Instead of
     * shifting a to e after each round, each statement assigns the word that leaves the window,
     * and later statements rename roles, so the names line up again every five rounds.
     */
    protected void compress(byte[] in, int inOff) {
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int e = state[4];
        int i = 0;
        // Rounds 0 to 14 run five per pass, with i stepping 0, 5, 10 while schedule words are
        // loaded from the block; round 15 follows on its own because 16 is not a multiple of five.
        while (i < 15) {
            schedule[i] = (in[inOff++] & 0xFF) << 24;
            schedule[i] |= (in[inOff++] & 0xFF) << 16;
            schedule[i] |= (in[inOff++] & 0xFF) << 8;
            schedule[i] |= (in[inOff++] & 0xFF);
            // d ^ (b & (c ^ d)) is the choose function: each bit comes from c where b is 1 and
            // from d where b is 0.
            e = (a << 5 | (a >>> 27))
                    + (d ^ (b & (c ^ d)))
                    + e
                    + schedule[i++]
                    + 0x5a827999;
            // Rotating left by 30 is the same as rotating right by 2.
            b = (b << 30) | (b >>> 2);
            schedule[i] = (in[inOff++] & 0xFF) << 24;
            schedule[i] |= (in[inOff++] & 0xFF) << 16;
            schedule[i] |= (in[inOff++] & 0xFF) << 8;
            schedule[i] |= (in[inOff++] & 0xFF);
            d = (e << 5 | (e >>> 27))
                    + (c ^ (a & (b ^ c)))
                    + d
                    + schedule[i++]
                    + 0x5a827999;
            a = (a << 30) | (a >>> 2);
            schedule[i] = (in[inOff++] & 0xFF) << 24;
            schedule[i] |= (in[inOff++] & 0xFF) << 16;
            schedule[i] |= (in[inOff++] & 0xFF) << 8;
            schedule[i] |= (in[inOff++] & 0xFF);
            c = (d << 5 | (d >>> 27))
                    + (b ^ (e & (a ^ b)))
                    + c
                    + schedule[i++]
                    + 0x5a827999;
            e = (e << 30) | (e >>> 2);
            schedule[i] = (in[inOff++] & 0xFF) << 24;
            schedule[i] |= (in[inOff++] & 0xFF) << 16;
            schedule[i] |= (in[inOff++] & 0xFF) << 8;
            schedule[i] |= (in[inOff++] & 0xFF);
            b = (c << 5 | (c >>> 27))
                    + (a ^ (d & (e ^ a)))
                    + b
                    + schedule[i++]
                    + 0x5a827999;
            d = (d << 30) | (d >>> 2);
            schedule[i] = (in[inOff++] & 0xFF) << 24;
            schedule[i] |= (in[inOff++] & 0xFF) << 16;
            schedule[i] |= (in[inOff++] & 0xFF) << 8;
            schedule[i] |= (in[inOff++] & 0xFF);
            a = (b << 5 | (b >>> 27))
                    + (e ^ (c & (d ^ e)))
                    + a
                    + schedule[i++]
                    + 0x5a827999;
            c = (c << 30) | (c >>> 2);
        }
        schedule[15] = (in[inOff++] & 0xFF) << 24;
        schedule[15] |= (in[inOff++] & 0xFF) << 16;
        schedule[15] |= (in[inOff++] & 0xFF) << 8;
        schedule[15] |= (in[inOff++] & 0xFF);
        e = (a << 5 | (a >>> 27))
                + (d ^ (b & (c ^ d)))
                + e
                + schedule[15]
                + 0x5a827999;
        b = (b << 30) | (b >>> 2);
        /* expand the message schedule */
        int w0 = schedule[0];
        int w1 = schedule[1];
        int w2 = schedule[2];
        int w3 = schedule[3];
        int w4 = schedule[4];
        int w5 = schedule[5];
        int w6 = schedule[6];
        int w7 = schedule[7];
        int w8 = schedule[8];
        int w9 = schedule[9];
        int w10 = schedule[10];
        int w11 = schedule[11];
        int w12 = schedule[12];
        int w13 = schedule[13];
        int w14 = schedule[14];
        int w15 = schedule[15];
        // The 16 locals act as a rolling window. Each new word is the rotate-left-by-one of w[i-3]
        // ^ w[i-8] ^ w[i-14] ^ w[i-16], and overwriting the oldest local keeps the window at
        // w[i-16..i-1] without array reads.
        i = 16;
        while (i < 80) {
            w0 ^= (w13 ^ w8 ^ w2);
            schedule[i++] = w0 = (w0 << 1) | (w0 >>> 31);
            w1 ^= (w14 ^ w9 ^ w3);
            schedule[i++] = w1 = (w1 << 1) | (w1 >>> 31);
            w2 ^= (w15 ^ w10 ^ w4);
            schedule[i++] = w2 = (w2 << 1) | (w2 >>> 31);
            w3 ^= (w0 ^ w11 ^ w5);
            schedule[i++] = w3 = (w3 << 1) | (w3 >>> 31);
            w4 ^= (w1 ^ w12 ^ w6);
            schedule[i++] = w4 = (w4 << 1) | (w4 >>> 31);
            w5 ^= (w2 ^ w13 ^ w7);
            schedule[i++] = w5 = (w5 << 1) | (w5 >>> 31);
            w6 ^= (w3 ^ w14 ^ w8);
            schedule[i++] = w6 = (w6 << 1) | (w6 >>> 31);
            w7 ^= (w4 ^ w15 ^ w9);
            schedule[i++] = w7 = (w7 << 1) | (w7 >>> 31);
            w8 ^= (w5 ^ w0 ^ w10);
            schedule[i++] = w8 = (w8 << 1) | (w8 >>> 31);
            w9 ^= (w6 ^ w1 ^ w11);
            schedule[i++] = w9 = (w9 << 1) | (w9 >>> 31);
            w10 ^= (w7 ^ w2 ^ w12);
            schedule[i++] = w10 = (w10 << 1) | (w10 >>> 31);
            w11 ^= (w8 ^ w3 ^ w13);
            schedule[i++] = w11 = (w11 << 1) | (w11 >>> 31);
            w12 ^= (w9 ^ w4 ^ w14);
            schedule[i++] = w12 = (w12 << 1) | (w12 >>> 31);
            w13 ^= (w10 ^ w5 ^ w15);
            schedule[i++] = w13 = (w13 << 1) | (w13 >>> 31);
            w14 ^= (w11 ^ w6 ^ w0);
            schedule[i++] = w14 = (w14 << 1) | (w14 >>> 31);
            w15 ^= (w12 ^ w7 ^ w1);
            schedule[i++] = w15 = (w15 << 1) | (w15 >>> 31);
        }
        // Rounds 16 to 19 finish the first stage with the choose function, now on expanded words.
        d = (e << 5 | (e >>> 27))
                + (c ^ (a & (b ^ c)))
                + d
                + 0x5a827999
                + schedule[16];
        a = (a << 30) | (a >>> 2);
        c = (d << 5 | (d >>> 27))
                + (b ^ (e & (a ^ b)))
                + c
                + 0x5a827999
                + schedule[17];
        e = (e << 30) | (e >>> 2);
        b = (c << 5 | (c >>> 27))
                + (a ^ (d & (e ^ a)))
                + b
                + 0x5a827999
                + schedule[18];
        d = (d << 30) | (d >>> 2);
        a = (b << 5 | (b >>> 27))
                + (e ^ (c & (d ^ e)))
                + a
                + 0x5a827999
                + schedule[19];
        c = (c << 30) | (c >>> 2);
        // Rounds 20 to 39 use the parity of three words with constant 0x6ed9eba1.
        for (i = 20; i < 40; ) {
            e = (a << 5 | (a >>> 27))
                    + (b ^ c ^ d)
                    + e
                    + 0x6ed9eba1
                    + schedule[i++];
            b = (b << 30) | (b >>> 2);
            d = (e << 5 | (e >>> 27))
                    + (a ^ b ^ c)
                    + d
                    + 0x6ed9eba1
                    + schedule[i++];
            a = (a << 30) | (a >>> 2);
            c = (d << 5 | (d >>> 27))
                    + (e ^ a ^ b)
                    + c
                    + 0x6ed9eba1
                    + schedule[i++];
            e = (e << 30) | (e >>> 2);
            b = (c << 5 | (c >>> 27))
                    + (d ^ e ^ a)
                    + b
                    + 0x6ed9eba1
                    + schedule[i++];
            d = (d << 30) | (d >>> 2);
            a = (b << 5 | (b >>> 27))
                    + (c ^ d ^ e)
                    + a
                    + 0x6ed9eba1
                    + schedule[i++];
            c = (c << 30) | (c >>> 2);
        }
        // Rounds 40 to 59 use the majority function; subtracting 0x70e44324 equals adding
        // 0x8f1bbcdc modulo 2^32, since the two sum to 2^32.
        while (i < 60) {
            e = (a << 5 | (a >>> 27))
                    + (b & (c | d) | c & d)
                    + e
                    - 0x70e44324
                    + schedule[i++];
            b = (b << 30) | (b >>> 2);
            d = (e << 5 | (e >>> 27))
                    + (a & (b | c) | b & c)
                    + d
                    - 0x70e44324
                    + schedule[i++];
            a = (a << 30) | (a >>> 2);
            c = (d << 5 | (d >>> 27))
                    + (e & (a | b) | a & b)
                    + c
                    - 0x70e44324
                    + schedule[i++];
            e = (e << 30) | (e >>> 2);
            b = (c << 5 | (c >>> 27))
                    + (d & (e | a) | e & a)
                    + b
                    - 0x70e44324
                    + schedule[i++];
            d = (d << 30) | (d >>> 2);
            a = (b << 5 | (b >>> 27))
                    + (c & (d | e) | d & e)
                    + a
                    - 0x70e44324
                    + schedule[i++];
            c = (c << 30) | (c >>> 2);
        }
        // Rounds 60 to 79 use parity again; subtracting 0x359d3e2a equals adding 0xca62c1d6 modulo
        // 2^32.
        while (i < 80) {
            e = (a << 5 | (a >>> 27))
                    + (b ^ c ^ d)
                    + e
                    - 0x359d3e2a
                    + schedule[i++];
            b = (b << 30) | (b >>> 2);
            d = (e << 5 | (e >>> 27))
                    + (a ^ b ^ c)
                    + d
                    - 0x359d3e2a
                    + schedule[i++];
            a = (a << 30) | (a >>> 2);
            c = (d << 5 | (d >>> 27))
                    + (e ^ a ^ b)
                    + c
                    - 0x359d3e2a
                    + schedule[i++];
            e = (e << 30) | (e >>> 2);
            b = (c << 5 | (c >>> 27))
                    + (d ^ e ^ a)
                    + b
                    - 0x359d3e2a
                    + schedule[i++];
            d = (d << 30) | (d >>> 2);
            a = (b << 5 | (b >>> 27))
                    + (c ^ d ^ e)
                    + a
                    - 0x359d3e2a
                    + schedule[i++];
            c = (c << 30) | (c >>> 2);
        }
        /* modify the state */
        state[0] += a;
        // Adding the round output into the incoming chaining words, with int wrap-around as
        // addition modulo 2^32, makes each block's result depend on all earlier blocks.
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;

    }


    /**
     * Returns an independent copy through the copy constructor, so hashing can continue separately
     * from the current point.
     */
    public Object clone() {
        return new SHA1(this);
    }

    /**
     * SHA1's own transform writes the length through appendLength, so this hook is not reached
     * from it and throws if called.
     */
    protected void writeBitLength(int bufBits) {
        throw new IllegalStateException("Method not required for SHA1");
    }

    /**
     * Writes bitLen big-endian into bytes 56 to 63, writing each 32-bit half only when it is
     * non-zero, which relies on those bytes already being zero. For 1616 bits (0x650), the high
     * half is skipped and bytes 60 to 63 become 00 00 06 50.
     */
    private void appendLength(long bitLen) {
        int index = 8 * 7;
        if ((bitLen & (long) 0xFFFFFFFF00000000L) != 0L) {
    		/* greater than 32 bits */
            buffer[index++] = (byte) (bitLen >>> (8 * 7));
            buffer[index++] = (byte) (bitLen >>> (8 * 6));
            buffer[index++] = (byte) (bitLen >>> (8 * 5));
            buffer[index++] = (byte) (bitLen >>> (8 * 4));
        }
        index = 60;
        int i = (int) (bitLen & (long) 0x00000000FFFFFFFFL);
        if (i != 0) {
            buffer[index++] = (byte) (i >>> (8 * 3));
            buffer[index++] = (byte) (i >>> (8 * 2));
            buffer[index++] = (byte) (i >>> (8));
            buffer[index++] = (byte) i;
        }
    }

    /**
     * Emits the five chaining words big-endian, 20 bytes, so out needs that much room from outOff.
     */
    protected void writeDigest(byte[] out, int outOff) {
        for (int i = 0; i < 5; i++) {
            out[outOff++] = (byte) (state[i] >>> 24);
            out[outOff++] = (byte) (state[i] >>> 16);
            out[outOff++] = (byte) (state[i] >>> 8);
            out[outOff++] = (byte) (state[i]);
        }
    }

    /**
     * Copies len bytes forward one at a time; len 0 copies nothing.
     */
    private void copyBytes(final byte[] in, int inOff, final byte[] out,
                           int outOff, final int len) {
        int end = inOff + len;
        while (inOff < end) {
            out[outOff++] = in[inOff++];
        }
    }

    /**
     * Fixed 64-byte block; superclass constructors call this before this class's fields are set,
     * so it must not read them.
     */
    protected int blockSize() {
        return 64;
    }

    /**
     * Masks each word to its unsigned value, so a word such as 0xefcdab89 becomes 4023233417
     * rather than a negative number.
     */
    protected BigInteger[] getStateWords() {
        final BigInteger[] ret = new BigInteger[state.length];
        for (int i = 0; i < state.length; i++) {
            ret[i] = BigInteger.valueOf((long) state[i] & 0xffffffffL);
        }
        return ret;
    }

    /**
     * The SHA-1 object identifier, which the superclass compares when restoring state so a saved
     * state from another hash is rejected.
     */
    protected String getOid() {
        return "1.3.14.3.2.26";
    }


    protected int getDigestSize() {
        return 20;
    }

    /**
     * Keeps the low 32 bits of each value; extra words are ignored, and missing ones leave the
     * current values, which after init's reset are the initial values.
     */
    protected void setStateWords(BigInteger[] words) {
        for (int i = 0; i < words.length && i < state.length; i++) {
            state[i] = (int) words[i].longValue();
        }
    }

    /**
     * Written after the superclasses write their own fields; readObject must read schedule and
     * state in this same order.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {

        out.writeObject(schedule);
        out.writeObject(state);

    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        schedule = (int[]) in.readObject();
        state = (int[]) in.readObject();

    }

}
