package com.zalmerix.ecc.scheme;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * <p>MD2 calculator (RFC 1319). MD2 message digests are 128-bit in length.</p>
 *
 * The saved state words are the 16 hash bytes followed by the 16 checksum bytes.
 */
public final class MD2
    extends ResumableHash
    implements Serializable {
    private static final long serialVersionUID = 2518163402779137541L;

    /**
     * The permutation of 0..255 built from the digits of pi (RFC 1319, 3.2).
     */
    private static final int[] S = {
        41, 46, 67, 201, 162, 216, 124, 1, 61, 54, 84, 161, 236, 240, 6, 19,
        98, 167, 5, 243, 192, 199, 115, 140, 152, 147, 43, 217, 188, 76, 130, 202,
        30, 155, 87, 60, 253, 212, 224, 22, 103, 66, 111, 24, 138, 23, 229, 18,
        190, 78, 196, 214, 218, 158, 222, 73, 160, 251, 245, 142, 187, 47, 238, 122,
        169, 104, 121, 145, 21, 178, 7, 63, 148, 194, 16, 137, 11, 34, 95, 33,
        128, 127, 93, 154, 90, 144, 50, 39, 53, 62, 204, 231, 191, 247, 151, 3,
        255, 25, 48, 179, 72, 165, 181, 209, 215, 94, 146, 42, 172, 86, 170, 198,
        79, 184, 56, 210, 150, 164, 125, 182, 118, 252, 107, 226, 156, 116, 4, 241,
        69, 157, 112, 89, 100, 113, 135, 32, 134, 91, 207, 101, 230, 45, 168, 2,
        27, 96, 37, 173, 174, 176, 185, 246, 28, 70, 97, 105, 52, 64, 126, 15,
        85, 71, 163, 35, 221, 81, 175, 58, 195, 92, 249, 206, 186, 197, 234, 38,
        44, 83, 13, 110, 133, 40, 132, 9, 211, 223, 205, 244, 65, 129, 77, 82,
        106, 220, 55, 200, 108, 193, 171, 250, 36, 225, 123, 8, 12, 189, 177, 74,
        120, 136, 149, 139, 227, 99, 232, 109, 233, 203, 213, 254, 59, 0, 29, 57,
        242, 239, 183, 14, 102, 88, 208, 228, 166, 119, 114, 248, 235, 117, 75, 10,
        49, 68, 80, 180, 143, 237, 31, 26, 219, 153, 141, 51, 159, 17, 131, 20
    };

    /**
     * The hash value state (16 bytes, each held in an int).
     */
    private int[] state = new int[16];

    /**
     * The running checksum (16 bytes, each held in an int).
     */
    private int[] checksum = new int[16];

    /**
     * Count of input bytes.
     */
    private long byteCount;

    /**
     * Constructs an MD2 instance.
     */
    public MD2() {
        super("MD2");
    }

    /**
     * Resets the MD2 instance to its default state.
     *
     * @see com.zalmerix.ecc.scheme.CryptoTransform#reset()
     */
    public void reset() {
        super.reset();
        for (int i = 0; i < 16; i++) {
            this.state[i] = 0;
            this.checksum[i] = 0;
            this.buffer[i] = 0;
        }
        this.byteCount = 0;
        this.bufferLength = 0;
    }

    /**
     * Initializes the MD2 instance.
     *
     * @see com.zalmerix.ecc.scheme.CryptoTransform#init(int, java.lang.Object[],
     *      java.util.Random)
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
     * Returns the input size (MD2 input blocks are 128-bit).
     */
    public int inputSize() {
        return 16;
    }

    /**
     * @see com.zalmerix.ecc.scheme.CryptoTransform#outputSize(int, boolean)
     */
    public int outputSize(int in, boolean flush)
        throws IllegalStateException {
        if (flush) {
            return 16;
        } else {
            return 0;
        }
    }

    /**
     * @see com.zalmerix.ecc.scheme.CryptoTransform#transform(byte[], int,
     *      int, byte[], int, boolean)
     */
    public int transform(byte[] in, int inOff, int inLen, byte[] out,
                         int outOff, boolean flush)
        throws IllegalArgumentException, IllegalStateException {
        if (mode != GENKEY) {
            throw new IllegalStateException("not initialized.");
        }

        if (in != null) {
            this.byteCount += inLen;

            int remain = 16 - this.bufferLength;

            if (remain > inLen) {
                System.arraycopy(in, inOff, this.buffer, this.bufferLength,
                                 inLen);
                this.bufferLength += inLen;
            } else {
                System.arraycopy(in, inOff, this.buffer, this.bufferLength,
                                 remain);
                processBlock();
                inLen -= remain;
                inOff += remain;

                while (inLen >= 16) {
                    System.arraycopy(in, inOff, this.buffer, 0, 16);
                    processBlock();
                    inLen -= 16;
                    inOff += 16;
                }

                System.arraycopy(in, inOff, this.buffer, 0, inLen);
                this.bufferLength = inLen;
            }
        }

        if (flush) {
            // Pad with n bytes of value n (1 to 16), then hash the checksum as a last block
            int pad = 16 - this.bufferLength;
            for (int i = this.bufferLength; i < 16; i++) {
                this.buffer[i] = (byte) pad;
            }
            processBlock();
            for (int i = 0; i < 16; i++) {
                this.buffer[i] = (byte) this.checksum[i];
            }
            processBlock();

            for (int i = 0; i < 16; i++) {
                out[outOff++] = (byte) this.state[i];
            }

            this.reset();
        }

        return outputSize(inLen, flush);
    }

    /**
     * Processes one 16-byte block from the buffer: updates the checksum and
     * the hash state.
     */
    private void processBlock() {
        int[] x = new int[48];
        int l = this.checksum[15];

        for (int j = 0; j < 16; j++) {
            int m = this.buffer[j] & 255;
            x[j] = this.state[j];
            x[16 + j] = m;
            x[32 + j] = m ^ this.state[j];
            l = this.checksum[j] ^= S[m ^ l];
        }

        int t = 0;
        for (int j = 0; j < 18; j++) {
            for (int k = 0; k < 48; k++) {
                t = x[k] ^= S[t];
            }
            t = (t + j) & 255;
        }

        System.arraycopy(x, 0, this.state, 0, 16);
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getState()
     */
    protected BigInteger getState() {
        return BigInteger.valueOf(this.byteCount);
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getOid()
     */
    protected String getOid() {
        return "1.2.840.113549.2.2";
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getStateWords()
     */
    protected BigInteger[] getStateWords() {
        BigInteger[] words = new BigInteger[32];
        for (int i = 0; i < 16; i++) {
            words[i] = BigInteger.valueOf(this.state[i]);
            words[16 + i] = BigInteger.valueOf(this.checksum[i]);
        }
        return words;
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#blockSize()
     */
    protected int blockSize() {
        return 16;
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#setStateWords(java.math.BigInteger[])
     */
    protected void setStateWords(BigInteger[] words) {
        for (int i = 0; i < words.length && i < 32; i++) {
            int v = words[i].intValue() & 255;
            if (i < 16) {
                this.state[i] = v;
            } else {
                this.checksum[i - 16] = v;
            }
        }
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#setState(java.math.BigInteger)
     */
    protected void setState(BigInteger byteCount) {
        this.byteCount = byteCount.longValue();
    }
}
