package com.zalmerix.ecc.util;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Shared base for the hash based DRBGs. It holds the hash transform and the hash derivation helpers.
 */
abstract class HashOperationRandom
        extends DRBG
        implements Serializable {

    private static final long serialVersionUID = -2788406732303620063L;
    protected CryptoTransform hashTransform;
    protected int blockBits;

    /**
     * @param hashName   The name of the hash like "SHA1".
     * @param blockBits  The number of bits per output block.
     * @param subReseed  Passed on to the parent DRBG.
     * @param legacyMode Passed on to the parent DRBG.
     */
    protected HashOperationRandom(String hashName, int blockBits, long subReseed, boolean legacyMode) {
        super(hashName, subReseed, legacyMode);
        this.blockBits = blockBits;
        this.hashTransform = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, hashName);
        hashTransform.init(CryptoTransform.GENKEY, null, null);
    }

    /**
     * Hash derivation: hashes a counter byte, the requested bit length and the supplied bytes, repeating with the next
     * counter until enough output is gathered.
     *
     * @param suppliedBytes The data that will be hashed.
     * @param totalBits     The total number of bits desired in the derived output, at most 255 * blockBits.
     * @return the derived bytes
     */
    protected byte[] generateBlock(byte[] suppliedBytes, int totalBits)
            throws IllegalArgumentException {
        if (totalBits > (255 * blockBits)) {
            throw new IllegalArgumentException("requested hash derive is too big");
        }
        byte[] intermediate = null;
        int iterations = totalBits / hashTransform.outputSize(0, true);
        if ((totalBits % hashTransform.outputSize(0, true)) > 0) {
            iterations++;
        }
        int step = 0x01;
        byte[] lengthBytes = new byte[4];
        lengthBytes[0] = (byte) ((totalBits >> 24) & 0xFF);
        lengthBytes[1] = (byte) ((totalBits >> 16) & 0xFF);
        lengthBytes[2] = (byte) ((totalBits >> 8) & 0xFF);
        lengthBytes[3] = (byte) (totalBits & 0xFF);
        for (int i = 0; i < iterations; i++) {
            hashTransform.init(CryptoTransform.GENKEY, null, null);
            hashTransform.transform(new byte[]{(byte) step}, 0, 1, false);

            /*
             * Copy in all 4 length bytes
             */
            hashTransform.transform(lengthBytes, 0, 4, false);
            byte[] buf = hashTransform.transform(suppliedBytes, 0, suppliedBytes.length, true);
            intermediate = concat(intermediate, buf);
            step++;
        }

        /*
         * Return enough bytes to hold totalBits; when the last byte is partial, the data is first shifted right by
         * the unused bits.
         */
        int retLength = 0;
        if ((totalBits % 8) != 0) {
            retLength = (totalBits >> 3) + 1;
            intermediate = prependBits(intermediate, (8 - (totalBits % 8)));
        } else {
            retLength = (totalBits >> 3);
        }
        byte[] R = new byte[retLength];
        System.arraycopy(intermediate, 0, R, 0, retLength);
        return R;
    }

    /**
     * Shifts the bytes left by the given number of bits, filling zeros at the end; the array length stays the same.
     */
    protected byte[] shiftLeftBits(byte[] bytes, int shiftBits) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length - 1; i++) {
            int leftByte = (0xFF & (int) bytes[i]);
            int rightByte = (0xFF & (int) bytes[i + 1]);
            result[i] = (byte) ((leftByte << shiftBits) | (rightByte >>> (8 - shiftBits)));
        }
        int lastByte = 0xFF & (int) bytes[bytes.length - 1];
        result[result.length - 1] = (byte) (lastByte << shiftBits);
        return result;
    }

    /**
     * Shifts the bytes right by the given number of bits into an array one byte longer. Returns null for null input.
     */
    private byte[] prependBits(byte[] buffer, int garbageBits) {
        if (garbageBits >= 8) {
            throw new IllegalStateException("connot extend more than 8 bits");
        }
        if (buffer == null) {
            return null;
        }
        byte[] result = new byte[buffer.length + 1];
        result[0] = (byte) ((0xFF & (int) buffer[0]) >>> garbageBits);
        for (int i = 0; i < buffer.length - 1; i++) {
            int leftByte = (0xFF & (int) buffer[i]);
            int rightByte = (0xFF & (int) buffer[i + 1]);
            result[i + 1] = (byte) ((leftByte << (8 - garbageBits)) | (rightByte >>> garbageBits));
        }
        int lastByte = 0xFF & (int) buffer[buffer.length - 1];
        result[result.length - 1] = (byte) (lastByte << (8 - garbageBits));
        return result;
    }

    /*
     * Writes the block size and the hash transform.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.writeInt(blockBits);
        out.writeObject(hashTransform);
    }

    /*
     * Reads the fields in the order written by writeObject.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        blockBits = in.readInt();
        hashTransform = (CryptoTransform) in.readObject();
    }

}
