/*
 * Drives a block hash over fixed-size blocks, with subclasses supplying the block size, digest
 * size, compression function and state words. transform fills the inherited buffer, hands each
 * full block to compress, and on the last call pads with 0x80 and zeros. It then has the subclass
 * write the length and digest, and calls init again to start over. bitCount counts compressed
 * blocks as a two-word value, which getState and setState pack into one BigInteger for the
 * saved-state encoding.
 */
package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

public abstract class SHA extends ResumableHash implements Serializable {

    private static final long serialVersionUID = -7501265864521128389L;

    /**
     * Count of compressed blocks as an unsigned 128-bit value: element 0 is the low word, and
     * element 1 takes the carry when element 0 wraps to zero.
     */
    protected long[] bitCount = new long[2];
    protected int blockSize;
    private int digestSize;


    /**
     * blockSize() and getDigestSize() are called while the subclass is still being constructed, so
     * overrides must return constants rather than read subclass fields; the buffer is then
     * reallocated at the cached size.
     */
    public SHA(String algorithm) {
        super(algorithm);
        digestSize = getDigestSize();
        blockSize = blockSize();
        buffer = new byte[blockSize];
    }

    /**
     * Copies the whole block buffer, the block counter and the fill level, so the new object
     * continues from the same point in the message.
     */
    public SHA(SHA other) {
        super(other);
        digestSize = getDigestSize();
        blockSize = blockSize();
        buffer = new byte[blockSize];
        System.arraycopy(other.buffer, 0, buffer, 0, blockSize);
        bitCount[0] = other.bitCount[0];
        bitCount[1] = other.bitCount[1];
        bufferLength = other.bufferLength;
    }

    abstract protected int getDigestSize();

    public void reset() {
        super.reset();
        bitCount[0] = bitCount[1] = 0;
        bufferLength = 0;
    }

    /**
     * Only GENKEY is accepted; reset runs first so a restore of saved state starts from zeroed
     * counters, which matters because setState leaves bitCount[1] untouched when the saved value
     * fits in eight bytes.
     */
    public void init(int mode, Object[] params, Random random)
            throws IllegalArgumentException {
        if (mode != GENKEY) {
            throw new IllegalArgumentException("wrong mode");
        }
        reset();
        super.init(mode, params, random);
    }

    public int inputSize() {
        return blockSize;
    }

    /**
     * Only the final call produces output, so a non-final call reports 0 bytes whatever the input
     * size.
     */
    public int outputSize(int bytes, boolean last)
            throws IllegalStateException {
        if (last) {
            return digestSize;
        }
        return 0;
    }


    public int transform(byte[] in, int inOff, int len, byte[] out,
                         int outOff, boolean last)
            throws IllegalArgumentException, IllegalStateException {
        if (this.mode != GENKEY) {
            throw new IllegalStateException("not initialized.");
        }
        // Rejects negative lengths and offsets, data without an array, and ranges past the end of
        // in; a null in with len 0 is allowed for a finish-only call.
        if (len < 0 || (len > 0 && in == null) || (in != null && len + inOff > in.length) || inOff < 0) {
            throw new IllegalArgumentException("Invalid Length");
        }

        // The output array is needed only when last is set, and then must hold digestSize bytes
        // from outOff.
        if ((last && (out == null || digestSize + outOff > out.length)) || outOff < 0) {
            throw new IllegalArgumentException("Bad out buffer");
        }

        if (in != null && len != 0) {
            // calc is the free space left in the buffer; if the input does not fill it, the bytes
            // are only appended and nothing is compressed.
            int calc = blockSize - bufferLength;
            if (calc > len) {
                System.arraycopy(in, inOff, buffer, bufferLength, len);
                bufferLength += len;
            } else {
                System.arraycopy(in, inOff, buffer, bufferLength, calc);
                // Each compressed block bumps the low counter word; reaching zero means it
                // wrapped, so the carry goes into the high word.
                if (++bitCount[0] == 0) {
                    ++bitCount[1];
                }
                compress(buffer, 0);
                len -= calc;
                inOff += calc;
                // Whole blocks are compressed straight from the caller's array without copying;
                // what remains is below blockSize and is kept for the next call.
                while (len >= blockSize) {
                    if (++bitCount[0] == 0) {
                        ++bitCount[1];
                    }
                    compress(in, inOff);
                    len -= blockSize;
                    inOff += blockSize;
                }
                System.arraycopy(in, inOff, buffer, 0, len);
                bufferLength = len;
            }
        }
        if (last) {
            // bufBits is the number of message bytes in the final partial block, taken before the
            // 0x80 marker is appended; it is what writeBitLength receives.
            int bufBits = bufferLength;
            buffer[bufferLength++] = (byte) 0x80;
            // rem is where the length field begins, the last eighth of the block. For a 64-byte
            // block rem is 56, so if the marker leaves 57 or more bytes used, an extra padding
            // block is compressed first.
            int rem = blockSize - (blockSize >>> 3);
            if (bufferLength > rem) {
                for (int i = bufferLength; i < blockSize; i++) {
                    buffer[i] = 0;
                }
                // After this compress only the first rem bytes need clearing, since bytes from rem
                // to the end were already zeroed by the loop above.
                compress(buffer, 0);
                /** fill buffer with zeroes */
                for (int i = 0; i < rem; i++) {
                    buffer[i] = 0;
                }
            } else {
                for (int i = bufferLength; i < blockSize; i++) {
                    buffer[i] = 0;
                }
            }
            // The subclass writes the length into the tail, the last block is compressed, and the
            // digest is emitted; the following init resets counters and state so the object can
            // hash a new message.
            writeBitLength(bufBits);
            compress(buffer, 0);
            writeDigest(out, outOff);
            /** recall init */
            init(GENKEY, null, random);
            return digestSize;
        }
        return 0;
    }

    abstract protected void writeDigest(byte[] out, int outOff);

    abstract protected void writeBitLength(int bufBits);

    abstract protected void compress(byte[] in, int inOff);

    abstract protected String getOid();

    abstract protected BigInteger[] getStateWords();

    abstract protected void setStateWords(BigInteger[] words);

    /**
     * Packs the counter as bitCount[1] * 2^64 + bitCount[0]: element 0 fills bytes 8 to 15 and
     * element 1 bytes 0 to 7, each big-endian. Signum 1 keeps the result non-negative even when
     * the top bit is set.
     */
    protected BigInteger getState() {
        final byte[] ba = new byte[16];
        long u;
        int i = 0, nybble = 0;
        for (int index = 0; index < 2; index++) {
            nybble = (1 - index) * 8;
            u = bitCount[index];
            for (i = 0; i < 8; i++) {
                ba[7 - i + nybble] = (byte) (int) u;
                u >>= 8;
            }
        }
        return new BigInteger(1, ba);
    }

    /**
     * Reads at most 16 bytes from the least-significant end of the two's-complement array, so a
     * leading sign byte from toByteArray is ignored. For 2^64 + 5, nine bytes, bitCount[0] becomes
     * 5 and bitCount[1] becomes 1.
     */
    protected void setState(BigInteger state) {
        byte[] ba = state.toByteArray();
        int shift = 0;
        final int max = 8 * 2;
        long u;
        int i = 0, continuation = 0;
        for (int index = 0; index < max && index < ba.length; index++, continuation = index % 8) {
            // continuation is index modulo 8, so a new word starts at index 0 and 8; i then points
            // one past the word being filled, hence the i - 1 below.
            if (continuation == 0) {
                bitCount[i] = 0;
                i++;
                shift = 0;
            }
            u = (long) (ba[ba.length - 1 - index] & 0xFF) << shift;
            shift += 8;
            bitCount[i - 1] |= u;
        }
    }

    /**
     * The field order here must match readObject; buffer and bufferLength are written by the
     * superclass's own writeObject.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {

        out.writeObject(bitCount);
        out.writeInt(blockSize);
        out.writeInt(digestSize);

    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        bitCount = (long[]) in.readObject();
        blockSize = in.readInt();
        digestSize = in.readInt();

    }


}
