/*
 * Hashes input by chaining an AES block cipher: each full block is encrypted with the previous
 * chaining value among the cipher parameters, and the cipher output XORed with that block becomes
 * the new chaining value. init derives the block size from the cipher name and fetches the cipher
 * from CryptoManager, so it must run before transform, which rejects input unless the mode is
 * GENKEY. transform keeps a partial block between calls; on flush it pads the tail with 0x80 and
 * the bit length and returns the last chaining value as the digest. The ResumableHash state
 * getters return null, the setters do nothing, and transformToObject always throws.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

/**
 * <p>
 *  MMO digest calculator based on AES.
 * </p>
 * 
 *
 */
public class MMO extends ResumableHash implements Serializable {
    private static final long serialVersionUID = -4577860488471213761L;

    private String cipherName;
    private int blockSize;
    /**
     * Bytes in blocks already encrypted; the buffered tail is added only at flush, just before
     * padding.
     */
    private long byteCount = 0;

    /**
     * Last chaining value; null until the first block is encrypted, with zeros used in its place
     * for that block.
     */
    private byte[] chainBlock;
    private CryptoTransform cipher;

    public MMO() {
        super("MMO");
    }

    /**
     * Drops the buffer, the chaining value and the cipher; init rebuilds them after calling this.
     */
    public void reset() {
        super.reset();
        byteCount = 0;
        bufferLength = 0;
        chainBlock = null;
        buffer = null;
        cipher = null;
    }

    public void init(int mode, Object[] params, Random random)
            throws IllegalArgumentException {
        if (mode != GENKEY) {
            throw new IllegalArgumentException("wrong mode");
        }
        reset();
        /*
         * The parameters are the cipher name, optionally followed by one
         * parameter that is passed on to the superclass.
         */
        if ((params.length != 1) && (params.length != 2)) {
            throw new IllegalArgumentException("wrong parameters");
        }
        // The name must contain "AES"; its digits choose blockSize, then the name becomes plain
        // "AES" for the CryptoManager lookup. E.g. "AES-192" gives 24 and looks up "AES".
        if (params[0] instanceof String) {
            cipherName = (String) params[0];
            if (cipherName.indexOf("AES") < 0) {
                throw new IllegalArgumentException(
                        "only AES MMO is supported right now");
            }
            blockSize = keySizeOf(cipherName);
            cipherName = "AES";
        } else {
            throw new IllegalArgumentException("cipher alg has to be privided");
        }
        // Sized here because reset left buffer null.
        buffer = new byte[blockSize];
        if (params.length == 2) {
            // With only the cipher name, the superclass init gets null instead of an array.
            super.init(mode, new Object[] { params[1] }, random);
        } else {
            super.init(mode, null, random);
        }
        // A fresh cipher is looked up per init; encryptBlock re-initialises it for every block.
        cipher = (CryptoTransform) CryptoManager.getInstance(
                CryptoTransform.TYPE, cipherName);
    }

    private int keySizeOf(String cipherName) {
        // Checks "128", "192" and "256" in that order and falls back to 16 when none appears, so
        // the first match wins: a name containing both "128" and "256" gives 16.
        int keySize = 16;
        if (cipherName.indexOf("128") >= 0) {
            keySize = 16;
        } else if (cipherName.indexOf("192") >= 0) {
            keySize = 24;
        } else if (cipherName.indexOf("256") >= 0) {
            keySize = 32;
        }
        return keySize;
    }

    protected BigInteger[] getStateWords() {
        // No chaining words, count or OID are exposed, so these return null and the setters below
        // ignore their arguments.
        return null;
    }

    protected BigInteger getState() {
        return null;
    }

    protected int blockSize() {
        return blockSize;
    }

    protected String getOid() {
        return null;
    }

    protected void setStateWords(BigInteger[] words) {
    }

    protected void setState(BigInteger byteCount) {
    }

    public int outputSize(int inputLen, boolean flush)
            throws IllegalStateException {
        if (flush) {
            // The digest is one block of blockSize bytes, produced only on flush.
            return blockSize;
        } else {
            return 0;
        }
    }

    public int transform(byte[] in, int inOff, int inLen, byte[] out,
            int outOff, boolean flush) throws IllegalArgumentException,
            IllegalStateException {
        if (mode != GENKEY) {
            throw new IllegalStateException("not initialized.");
        }

        // Rejects a negative length, or a positive length with no input array; a null in with
        // length 0 passes, so a call can just flush.
        if ((inLen < 0) || ((inLen > 0) && (in == null))) {
            throw new IllegalArgumentException("Invalid Length");
        }

        if (((in != null) && ((inLen + inOff) > in.length)) || (inOff < 0)) {
            throw new IllegalArgumentException("Invalid Length");
        }

        // When flushing, out needs blockSize bytes from outOff; a negative outOff is refused even
        // without flush.
        if ((flush && ((out == null) || ((blockSize
                + outOff) > out.length)))
                || (outOff < 0)) {
            throw new IllegalArgumentException("Bad out buffer");
        }
        if ((in != null) && (inLen != 0)) {
            // every full block is run through the block cipher right away,
            // so only a partial block is kept in the buffer
            int remain = blockSize - bufferLength;
            // Strictly greater: input that exactly fills the buffer is encrypted at once, so
            // bufferLength stays below blockSize and padBlock always has room for 0x80. E.g.
            // blockSize 16, empty buffer, 20 bytes: 16 are encrypted, byteCount becomes 16 and 4
            // stay buffered.
            if (remain > inLen) {
                System.arraycopy(in, inOff, buffer, bufferLength, inLen);
                bufferLength += inLen;
            } else {
                // this will cause this buffer to be flushed
                System.arraycopy(in, inOff, buffer, bufferLength, remain);

                // internally encrypt the block
                encryptBlock(buffer, 0);

                inLen -= remain;
                inOff += remain;
                // byteCount grows only by whole encrypted blocks here.
                byteCount += blockSize;

                // full blocks are processed directly from the in buffer
                while (inLen >= blockSize) {
                    encryptBlock(in, inOff);
                    inLen -= blockSize;
                    inOff += blockSize;
                    byteCount += blockSize;
                }

                // Moves the tail, possibly zero bytes, to the front; older bytes after it are
                // overwritten with zeros by padBlock.
                System.arraycopy(in, inOff, buffer, 0, inLen);
                bufferLength = inLen;
            }
        }
        if (flush) {
            // Adds the buffered tail so the length padBlock writes covers the whole message, e.g.
            // 16 + 4 = 20 bytes.
            byteCount += bufferLength;
            padBlock(buffer);
            encryptBlock(buffer, 0);
            // The last chaining value is copied out as the digest.
            System.arraycopy(chainBlock, 0, out, outOff, blockSize);
            return blockSize;
        } else {
            return 0;
        }
    }

    public Object transformToObject(byte[] in, int inOff, int inLen,
            boolean flush) throws IllegalArgumentException,
            IllegalStateException {
        // Throws whatever the arguments are.
        throw new IllegalStateException(
                "Resumable hash is not supported for MMO right now");
    }

    /**
     * Pads the buffer according to the MD-strengthening scheme, using the
     * current value of byteCount stored in the last blockSize / 8 bytes of
     * the block; if there are not enough bytes left to store it, an extra
     * block is added to do so.
     * 
     * @param buf
     *            the buffer to be padded.
     */
    private void padBlock(byte[] buf) {
        buf[bufferLength] = (byte) 0x80;
        bufferLength++;
        Arrays.fill(buf, bufferLength, blockSize, (byte) 0);

        // The length field is the last blockSize / 8 bytes, 2 for a 16-byte block. E.g. 14 data
        // bytes plus 0x80 fill 15 > 14, so that block is encrypted and the length goes into a
        // fresh zeroed block.
        int lenBlockSize = blockSize >> 3;
        if (bufferLength > (blockSize - lenBlockSize)) {
            encryptBlock(buf, 0);
            Arrays.fill(buf, 0, blockSize, (byte) 0);
        }

        // placing length of prepadded message
        long val = (byteCount << 3);
        // Writes the bit count big-endian from the block's end, keeping only its low lenBlockSize
        // bytes; e.g. 20 bytes is 160 bits, so the last two bytes become 0x00 and 0xA0.
        for (int i = 0; i < lenBlockSize; i++) {
            buf[blockSize - i - 1] = (byte) ((val >> (8 * i)) & 0x00FF);
        }
    }

    private void encryptBlock(byte[] block, int offset) {
        // encrypt data now

        // create a zero filled ivBlock
        byte[] ivBlock = new byte[blockSize];
        Arrays.fill(ivBlock, (byte) 0);

        // The first block uses an all-zero value in place of the chaining value.
        byte[] iv = chainBlock;
        if (iv == null) {
            iv = new byte[blockSize];
            Arrays.fill(iv, (byte) 0);
        }

        // Parameters in order: mode name, blockSize in bits (128 for 16 bytes), the chaining value
        // and the all-zero block.
        cipher.init(ENCRYPT, new Object[] { "CBC",
                new Integer(blockSize << 3), iv, ivBlock }, null);

        chainBlock = cipher.transform(block, offset, blockSize, true);
        // transform returns a new array; XORing the input block into it gives the next chaining
        // value.
        chainBlock = xorInto(chainBlock, 0, block, offset, chainBlock.length);
    }

    private byte[] xorInto(byte[] dst, int dstOffset, byte[] src,
            int srcOffset, int length) {
        // XORs src into dst in place and returns dst; throws IllegalStateException on a null array
        // or one shorter than length.
        if ((dst == null) || (src == null)) {
            throw new IllegalStateException("cannot xor null array");
        }
        if ((dst.length < length) || (src.length < length)) {
            throw new IllegalStateException("wrong buffers length for xor");
        }
        for (int i = 0; i < length; i++) {
            dst[dstOffset + i] ^= src[srcOffset + i];
        }
        return dst;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Written in the order readObject reads them back.
        out.writeObject(cipherName);
        out.writeObject(new Integer(blockSize));
        out.writeObject(new Long(byteCount));
        out.writeObject(chainBlock);
        out.writeObject(cipher);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        cipherName = (String) in.readObject();
        blockSize = ((Integer) in.readObject()).intValue();
        byteCount = ((Long) in.readObject()).longValue();
        chainBlock = (byte[]) in.readObject();
        cipher = (CryptoTransform) in.readObject();
    }
}
