/*
 * Computes a 16-byte MD5 digest incrementally: transform copies input into the inherited buffer,
 * runs processBlock on each full 64-byte block to update the four state words, and on flush pads
 * the tail, appends the bit length and writes the state little-endian before calling reset. init
 * must run first, because transform refuses input unless the mode is GENKEY, and init calls reset
 * to load the starting words. byteCount is shared between transform and the padding step, which
 * uses it up while encoding the length. getStateWords, setStateWords, getState and setState expose
 * the words and the count to ResumableHash as BigIntegers.
 */
package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * <p>MD5 calculator. MD5 message digests are 128-bit in length.</p>
 *
 */
public final class MD5
    extends ResumableHash
    implements Serializable {
    /**
     * The hash value state.
     */
    private int[] state = new int[4];

    /**
     * Count of input bytes.
     */
    private long byteCount;

    /**
     * Constructor for copying.
     *
     * @param md5
     *            The MD5 instance to clone.
     */
    protected MD5(MD5 md5) {
        super(md5);
        // Deep-copies the state words and the buffered bytes, so the clone and the original can
        // take different input afterwards without sharing arrays.
        this.state = new int[md5.state.length];
        System.arraycopy(md5.state, 0, this.state, 0, this.state.length);
        this.byteCount = md5.byteCount;
        this.bufferLength = md5.bufferLength;
        this.buffer = new byte[md5.buffer.length];
        System.arraycopy(md5.buffer, 0, this.buffer, 0, this.buffer.length);
    }

    /**
     * Constructs an MD5 instance.
     */
    public MD5() {
        // Only names the algorithm; the state words stay zero until init, through reset, loads the
        // starting values.
        super("MD5");
    }

    /**
     * Resets the MD5 instance to its default state.
     *
     * @see com.zalmerix.ecc.scheme.CryptoTransform#reset()
     */
    public void reset() {
        super.reset();
        // The four MD5 initial chaining words; every message starts from these.
        this.state[0] = 0x67452301;
        this.state[1] = 0xefcdab89;
        this.state[2] = 0x98badcfe;
        this.state[3] = 0x10325476;
        // Clearing the count and the buffer length starts a new message, and the buffer is zeroed
        // so no bytes of the previous message remain.
        this.byteCount = 0;
        this.bufferLength = 0;

        for (int i = 0; i < this.buffer.length;) {
            this.buffer[i++] = (byte) 0;
        }
    }

    /**
     * Initializes the MD5 instance.
     *
     * @see com.zalmerix.ecc.scheme.CryptoTransform#init(int, java.lang.Object[],
     *      java.util.Random)
     */
    public void init(int mode, Object[] params, Random random)
        throws IllegalArgumentException {
        // Only GENKEY is accepted, and transform checks for the same mode, so a hash that has not
        // been through init rejects input.
        if (mode != GENKEY) {
            throw new IllegalArgumentException("wrong mode");
        }
        // Resetting first loads the starting words and empties the buffer before mode, params and
        // random go to the superclass init.
        reset();
        super.init(mode, params, random);
    }

    /**
     * Returns the input size (MD5 input buffers are 512-bit).
     */
    public int inputSize() {
        // 64 bytes is the MD5 block length; transform uses it as the size of each chunk handed to
        // processBlock.
        return 64;
    }

    /**
     * @see com.zalmerix.ecc.scheme.CryptoTransform#outputSize(int, boolean)
     */
    public int outputSize(int in, boolean flush)
        throws IllegalStateException {
        // The digest, four 32-bit words or 16 bytes, is written only when flushing; other calls
        // just buffer input and emit nothing.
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

        // A null in skips buffering, so transform(null, 0, 0, out, off, true) just finalises the
        // data already fed.
        if (in != null) {
            // Counts every byte as it arrives, before any block is processed; the padding later
            // encodes this as the message length.
            this.byteCount += inLen;

            int remain = inputSize() - this.bufferLength;

            // Strictly greater: input that exactly fills the buffer is processed at once, so
            // between calls bufferLength stays below 64 and the flush step always has room for its
            // 0x80 byte.
            if (remain > inLen) {
                System.arraycopy(in, inOff, this.buffer, this.bufferLength,
                                 inLen);
                this.bufferLength += inLen;
            } else {
                // Tops up the partial block, processes it, then takes whole blocks straight from
                // in. E.g. bufferLength 10 and inLen 130: 54 bytes complete the first block, one
                // more full block follows, and the last 12 bytes stay buffered.
                System.arraycopy(in, inOff, this.buffer, this.bufferLength,
                                 remain);
                processBlock();
                inLen -= remain;
                inOff += remain;

                while (inLen >= inputSize()) {
                    System.arraycopy(in, inOff, this.buffer, 0, inputSize());
                    processBlock();
                    inLen -= inputSize();
                    inOff += inputSize();
                }

                if (inLen != 0) {
                    System.arraycopy(in, inOff, this.buffer, 0, inLen);
                }

                // processBlock has zeroed the buffer, so the tail copied above sits at the front
                // of an otherwise empty block.
                this.bufferLength = inLen;
            }
        }

        if (flush) {
            // Appends the 0x80 marker right after the data; the bytes after it are already zero
            // because processBlock and reset wipe the buffer.
            this.buffer[this.bufferLength++] = (byte) 0x80;

            int i = this.bufferLength;
            while (i < inputSize() - this.bufferLength) {
                this.buffer[i++] = 0;
            }

            // The length needs bytes 56 to 63, so if the marker ends past byte 56 this block is
            // processed first and the length goes into a fresh zero block. E.g. 55 data bytes plus
            // the marker end at 56 and fit; 56 data bytes need the extra block.
            if (this.bufferLength > 56) {
                processBlock();

                for (int j = 0; j < this.buffer.length;) {
                    this.buffer[j++] = (byte) 0;
                }
            }

            // Stores the bit count, byteCount times 8, little-endian in bytes 56 to 63: the first
            // byte takes the low five bits shifted left by 3, and each later byte takes the next 8
            // bits of byteCount >>> 5. E.g. 100 bytes is 800 bits (0x320): byte 56 is (100 & 31)
            // << 3 = 0x20 and byte 57 is 100 >>> 5 = 3.
            this.buffer[56] = (byte) ((this.byteCount & 0x1F) << 3);
            // byteCount is shifted in place and so used up here; the reset below starts the next
            // message from zero.
            this.byteCount >>>= 5;
            for (int j = 57; j < this.buffer.length; j++) {
                this.buffer[j] = (byte) this.byteCount;
                this.byteCount >>>= 8;
            }
            processBlock();

            // Write the state words into the out buffer, little-endian
            for (int x = 0; x < this.state.length; x++) {
                // Each word goes out low byte first, e.g. 0x67452301 becomes the bytes 01 23 45
                // 67.
                out[outOff++] = (byte) this.state[x];
                out[outOff++] = (byte) (this.state[x] >>> 8);
                out[outOff++] = (byte) (this.state[x] >>> 16);
                out[outOff++] = (byte) (this.state[x] >>> 24);
            }

            // Resets after output so the next input starts a fresh message from the initial words.
            this.reset();
        }

        // inLen was reduced by the loops above, but outputSize ignores it, so this returns 16 on
        // flush and 0 otherwise.
        return outputSize(inLen, flush);
    }

    /**
     * Processes one 512-bit MD5 input buffer.
     */
    private void processBlock() {
        // Apply the MD5 algorithm to the message block
        int buf[] = new int[16];

        // Reads the 64-byte block as sixteen little-endian words, e.g. bytes 01 02 03 04 give
        // 0x04030201; the & 255 stops negative bytes from sign-extending into the higher bits.
        for (int i = 0; i < buf.length; i++) {
            buf[i] = this.buffer[4 * i] & 255;
            buf[i] |= (this.buffer[4 * i + 1] & 255) << 8;
            buf[i] |= (this.buffer[4 * i + 2] & 255) << 16;
            buf[i] |= (this.buffer[4 * i + 3] & 255) << 24;
        }

        // Works on copies of the state. Each of the four passes of 16 steps uses one round
        // function with its own word order, shift amounts and additive constants, and rotates
        // which of a, b, c, d is updated.
        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];

        a = roundF(a, b, c, d, buf[0], 7, 0xd76aa478);          // 1
        d = roundF(d, a, b, c, buf[1], 12, 0xe8c7b756);         // 2
        c = roundF(c, d, a, b, buf[2], 17, 0x242070db);         // 3
        b = roundF(b, c, d, a, buf[3], 22, 0xc1bdceee);         // 4
        a = roundF(a, b, c, d, buf[4], 7, 0xf57c0faf);          // 5
        d = roundF(d, a, b, c, buf[5], 12, 0x4787c62a);         // 6
        c = roundF(c, d, a, b, buf[6], 17, 0xa8304613);         // 7
        b = roundF(b, c, d, a, buf[7], 22, 0xfd469501);         // 8
        a = roundF(a, b, c, d, buf[8], 7, 0x698098d8);          // 9
        d = roundF(d, a, b, c, buf[9], 12, 0x8b44f7af);         // 10
        c = roundF(c, d, a, b, buf[10], 17, 0xffff5bb1);        // 11
        b = roundF(b, c, d, a, buf[11], 22, 0x895cd7be);        // 12
        a = roundF(a, b, c, d, buf[12], 7, 0x6b901122);         // 13
        d = roundF(d, a, b, c, buf[13], 12, 0xfd987193);        // 14
        c = roundF(c, d, a, b, buf[14], 17, 0xa679438e);        // 15
        b = roundF(b, c, d, a, buf[15], 22, 0x49b40821);        // 16

        a = roundG(a, b, c, d, buf[1], 5, 0xf61e2562);          // 17
        d = roundG(d, a, b, c, buf[6], 9, 0xc040b340);          // 18
        c = roundG(c, d, a, b, buf[11], 14, 0x265e5a51);        // 19
        b = roundG(b, c, d, a, buf[0], 20, 0xe9b6c7aa);         // 20
        a = roundG(a, b, c, d, buf[5], 5, 0xd62f105d);          // 21
        d = roundG(d, a, b, c, buf[10], 9, 0x02441453);         // 22
        c = roundG(c, d, a, b, buf[15], 14, 0xd8a1e681);        // 23
        b = roundG(b, c, d, a, buf[4], 20, 0xe7d3fbc8);         // 24
        a = roundG(a, b, c, d, buf[9], 5, 0x21e1cde6);          // 25
        d = roundG(d, a, b, c, buf[14], 9, 0xc33707d6);         // 26
        c = roundG(c, d, a, b, buf[3], 14, 0xf4d50d87);         // 27
        b = roundG(b, c, d, a, buf[8], 20, 0x455a14ed);         // 28
        a = roundG(a, b, c, d, buf[13], 5, 0xa9e3e905);         // 29
        d = roundG(d, a, b, c, buf[2], 9, 0xfcefa3f8);          // 30
        c = roundG(c, d, a, b, buf[7], 14, 0x676f02d9);         // 31
        b = roundG(b, c, d, a, buf[12], 20, 0x8d2a4c8a);        // 32

        a = roundH(a, b, c, d, buf[5], 4, 0xfffa3942);          // 33
        d = roundH(d, a, b, c, buf[8], 11, 0x8771f681);         // 34
        c = roundH(c, d, a, b, buf[11], 16, 0x6d9d6122);        // 35
        b = roundH(b, c, d, a, buf[14], 23, 0xfde5380c);        // 36
        a = roundH(a, b, c, d, buf[1], 4, 0xa4beea44);          // 37
        d = roundH(d, a, b, c, buf[4], 11, 0x4bdecfa9);         // 38
        c = roundH(c, d, a, b, buf[7], 16, 0xf6bb4b60);         // 39
        b = roundH(b, c, d, a, buf[10], 23, 0xbebfbc70);        // 40
        a = roundH(a, b, c, d, buf[13], 4, 0x289b7ec6);         // 41
        d = roundH(d, a, b, c, buf[0], 11, 0xeaa127fa);         // 42
        c = roundH(c, d, a, b, buf[3], 16, 0xd4ef3085);         // 43
        b = roundH(b, c, d, a, buf[6], 23, 0x04881d05);         // 44
        a = roundH(a, b, c, d, buf[9], 4, 0xd9d4d039);          // 45
        d = roundH(d, a, b, c, buf[12], 11, 0xe6db99e5);        // 46
        c = roundH(c, d, a, b, buf[15], 16, 0x1fa27cf8);        // 47
        b = roundH(b, c, d, a, buf[2], 23, 0xc4ac5665);         // 48

        a = roundI(a, b, c, d, buf[0], 6, 0xf4292244);          // 49
        d = roundI(d, a, b, c, buf[7], 10, 0x432aff97);         // 50
        c = roundI(c, d, a, b, buf[14], 15, 0xab9423a7);        // 51
        b = roundI(b, c, d, a, buf[5], 21, 0xfc93a039);         // 52
        a = roundI(a, b, c, d, buf[12], 6, 0x655b59c3);         // 53
        d = roundI(d, a, b, c, buf[3], 10, 0x8f0ccc92);         // 54
        c = roundI(c, d, a, b, buf[10], 15, 0xffeff47d);        // 55
        b = roundI(b, c, d, a, buf[1], 21, 0x85845dd1);         // 56
        a = roundI(a, b, c, d, buf[8], 6, 0x6fa87e4f);          // 57
        d = roundI(d, a, b, c, buf[15], 10, 0xfe2ce6e0);        // 58
        c = roundI(c, d, a, b, buf[6], 15, 0xa3014314);         // 59
        b = roundI(b, c, d, a, buf[13], 21, 0x4e0811a1);        // 60
        a = roundI(a, b, c, d, buf[4], 6, 0xf7537e82);          // 61
        d = roundI(d, a, b, c, buf[11], 10, 0xbd3af235);        // 62
        c = roundI(c, d, a, b, buf[2], 15, 0x2ad7d2bb);         // 63
        b = roundI(b, c, d, a, buf[9], 21, 0xeb86d391);         // 64

        // Adds the block result to the previous words, wrapping modulo 2^32, so each block's
        // result depends on all earlier blocks.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;

        // Wipe the block buffer
        for (int i = 0; i < this.buffer.length;) {
            // Zeroing here lets the next partial block and the padding start from an all-zero
            // buffer.
            this.buffer[i++] = 0;
        }
    }

    /**
     * MD5 function F, used in the first 16 steps of the algorithm.
     */
    private int roundF(int a, int b, int c, int d,
                       int n, int s, int t) {

        // Adds F(b,c,d), which takes c's bits where b has a 1 and d's bits elsewhere, plus word n
        // and constant t to a. The return then rotates left by s and adds b; a >>> -s acts as a
        // >>> (32 - s) because Java uses only the low five bits of the shift count, e.g. s = 7
        // shifts right by 25.
        a += ((b & c) | (~b & d)) + n + t;

        // Rotate left
        return (b + ((a >>> -s) | (a << s)));
    }

    /**
     * MD5 function G, used in the second 16 steps of the algorithm.
     */
    private int roundG(int a, int b, int c, int d,
                       int n, int s, int t) {

        // G takes b's bits where d has a 1 and c's bits elsewhere; the add, rotate and final + b
        // work as in roundF.
        a += ((b & d) | (c & ~d)) + n + t;

        // Rotate left
        return (b + ((a >>> -s) | (a << s)));
    }

    /**
     * MD5 function H, used in the third 16 steps of the algorithm.
     */
    private int roundH(int a, int b, int c, int d,
                       int n, int s, int t) {

        // H is the bitwise parity of b, c and d.
        a += (b ^ c ^ d) + n + t;

        // Rotate left
        return (b + ((a >>> -s) | (a << s)));
    }

    /**
     * MD5 function I, used in the last 16 steps of the algorithm.
     */
    private int roundI(int a, int b, int c, int d,
                       int n, int s, int t) {

        a += (c ^ (b | ~d)) + n + t;

        // Rotate left
        return (b + ((a >>> -s) | (a << s)));
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // Goes through the copy constructor so the clone does not share the state or buffer
        // arrays.
        return new MD5(this);
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getState()
     */
    protected BigInteger getState() {
        // The bytes fed so far, which setState puts back.
        return BigInteger.valueOf(this.byteCount);
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getOid()
     */
    protected String getOid() {
        // Object identifier of MD5 in dotted form.
        return "1.2.840.113549.2.5";
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getStateWords()
     */
    protected BigInteger[] getStateWords() {
        BigInteger[] words = new BigInteger[this.state.length];
        for (int i = 0; i < this.state.length; i++) {
            // Masking with 0xFFFFFFFFL gives the unsigned value, e.g. the int 0xefcdab89 becomes
            // 4023233417 instead of a negative number.
            words[i] = BigInteger.valueOf((0xFFFFFFFFL & this.state[i]));
        }
        return words;
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#blockSize()
     */
    protected int blockSize() {
        // Matches inputSize: 64 bytes per block.
        return 64;
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#setStateWords(java.math.BigInteger[])
     */
    protected void setStateWords(BigInteger[] words) {
        for (int i = 0; i < words.length && i < this.state.length; i++) {
            // (int) of longValue keeps the low 32 bits, undoing the masking in getStateWords;
            // words past the fourth are ignored, and a shorter array leaves the remaining words
            // unchanged.
            this.state[i] = (int) words[i].longValue();
        }
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#setState(java.math.BigInteger)
     */
    protected void setState(BigInteger byteCount) {
        // Only the low 64 bits of the BigInteger are kept.
        this.byteCount = byteCount.longValue();
    }

    /**
     * Serializes the MD5 state.
     *
     * @param out
     *            The stream to write the data to.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the state words and then the byte count, in the order readObject reads them back.
        out.writeObject(this.state);
        out.writeObject(new Long(this.byteCount));
    }

    /**
     * Deserializes MD5 state.
     *
     * @param in
     *            The stream to read data from.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // Reads in the same order writeObject wrote.
        this.state = (int[]) in.readObject();
        this.byteCount = ((Long) in.readObject()).longValue();
    }
}
