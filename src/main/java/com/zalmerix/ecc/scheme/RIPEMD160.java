/*
 * Computes the RIPEMD-160 compression on 64-byte blocks. processBlock reads sixteen little-endian
 * words from the inherited buffer and runs a left and a right line of 80 steps each in one loop,
 * taking table entries by step j and round j >> 4. It then folds both lines into the five-word
 * state. reset loads the initial chaining value after the superclass reset, and the constructor
 * allocates the state that reset fills.
 */
package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * <p>RIPEMD-160 calculator. RIPEMD-160 message digests are 160-bit in length.
 * Buffering, padding and output come from {@link RIPEMD}.</p>
 */
public final class RIPEMD160
    extends RIPEMD
    implements Serializable {
    private static final long serialVersionUID = -4186385291706738155L;

    /** Message word order of the left and the right line, 80 steps each. */
    private static final int[] R = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
        7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
        3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12,
        1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2,
        4, 0, 5, 9, 7, 12, 2, 10, 14, 1, 3, 8, 11, 6, 15, 13
    };
    /**
     * At step 16 the right line reads word RR[16] = 6, while the left line reads R[16] = 7.
     */
    private static final int[] RR = {
        5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12,
        6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
        15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13,
        8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14,
        12, 15, 10, 4, 1, 5, 8, 7, 6, 2, 13, 14, 0, 3, 9, 11
    };

    /** Rotation amounts of the left and the right line. */
    private static final int[] S = {
        11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8,
        7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
        11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5,
        11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12,
        9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13, 14, 11, 8, 5, 6
    };
    private static final int[] SR = {
        8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6,
        9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
        9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5,
        15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8,
        8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6, 5, 15, 13, 11, 11
    };

    /** Round constants of the left and the right line. */
    private static final int[] K = {
        0x00000000, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xa953fd4e
    };
    /**
     * The right line pairs its constants with the selection functions in reverse. Round 0 uses
     * KR[0] with f(4), and round 4 uses KR[4] = 0 with f(0).
     */
    private static final int[] KR = {
        0x50a28be6, 0x5c4dd124, 0x6d703ef3, 0x7a6d76e9, 0x00000000
    };

    /**
     * Constructs a RIPEMD-160 instance.
     */
    public RIPEMD160() {
        super("RIPEMD-160");
        this.blockSize = 64;
        // reset writes indices 0 to 4, so state must hold exactly five words here.
        this.state = new int[5];
    }

    /**
     * Resets the instance and sets the initial hash value.
     *
     * @see com.zalmerix.ecc.scheme.CryptoTransform#reset()
     */
    public void reset() {
        super.reset();
        this.state[0] = 0x67452301;
        this.state[1] = 0xefcdab89;
        this.state[2] = 0x98badcfe;
        this.state[3] = 0x10325476;
        this.state[4] = 0xc3d2e1f0;
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#blockSize()
     */
    protected int blockSize() {
        return 64;
    }

    /**
     * @see com.zalmerix.ecc.scheme.CryptoTransform#outputSize(int, boolean)
     */
    public int outputSize(int in, boolean flush) {
        return flush ? 20 : 0;
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getOid()
     */
    protected String getOid() {
        return "1.3.36.3.2.1";
    }

    /**
     * The selection function of round j (0..4).
     */
    private static int f(int j, int x, int y, int z) {
        switch (j) {
            case 0:
                return x ^ y ^ z;
            case 1:
                // Picks bits of y where x has a one bit and bits of z elsewhere.
                return (x & y) | (~x & z);
            case 2:
                return (x | ~y) ^ z;
            case 3:
                // Picks bits of x where z has a one bit and bits of y elsewhere.
                return (x & z) | (y & ~z);
            default:
                return x ^ (y | ~z);
        }
    }

    /**
     * Processes the 64-byte block in the buffer.
     */
    protected void processBlock() {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++) {
            // Little-endian: buffer bytes 01 02 03 04 give x[0] = 0x04030201.
            x[i] = (this.buffer[4 * i] & 255)
                | (this.buffer[4 * i + 1] & 255) << 8
                | (this.buffer[4 * i + 2] & 255) << 16
                | (this.buffer[4 * i + 3] & 255) << 24;
        }

        int a = this.state[0], b = this.state[1], c = this.state[2];
        int d = this.state[3], e = this.state[4];
        // Both lines start from the same chaining value. The copies with an r suffix hold the
        // right line.
        int ar = a, br = b, cr = c, dr = d, er = e;
        int t;

        for (int j = 0; j < 80; j++) {
            // round runs from 0 for steps 0 to 15 up to 4 for steps 64 to 79.
            int round = j >> 4;

            // e is added after the rotation, and c is rotated by 10 as it moves into d, so the
            // five registers shift by one place each step.
            t = Integer.rotateLeft(a + f(round, b, c, d) + x[R[j]] + K[round], S[j]) + e;
            a = e;
            e = d;
            d = Integer.rotateLeft(c, 10);
            c = b;
            b = t;

            t = Integer.rotateLeft(ar + f(4 - round, br, cr, dr) + x[RR[j]] + KR[round], SR[j]) + er;
            ar = er;
            er = dr;
            dr = Integer.rotateLeft(cr, 10);
            cr = br;
            br = t;
        }

        // New state[i] = old state[i+1] + left register i+2 + right register i+3, indices mod 5
        // (a=0 to e=4). The new state[0] waits in t because the last line still reads the old
        // state[0].
        t = this.state[1] + c + dr;
        this.state[1] = this.state[2] + d + er;
        this.state[2] = this.state[3] + e + ar;
        this.state[3] = this.state[4] + a + br;
        this.state[4] = this.state[0] + b + cr;
        this.state[0] = t;
    }
}
