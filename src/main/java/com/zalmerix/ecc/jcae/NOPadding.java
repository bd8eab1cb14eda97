/*
 * Padding that changes nothing: every length query, pad and unpad call returns zero and leaves the
 * buffers untouched.
 */
package com.zalmerix.ecc.jcae;

/**
 * No padding: nothing is added or removed.
 */
public class NOPadding extends Padding {
    public static final String ALGORITHM_NAME = "NoPadding";

    public NOPadding(int blockSize) {
        super(ALGORITHM_NAME, blockSize);
    }

    /**
     * Zero for any len, so padding never adds output bytes.
     */
    public int padLength(int len) {
        return 0;
    }

    public int pad(byte[] out, int outOff, int inLen) {
        return 0;
    }

    public int unpad(byte[] in, int inOff, int inLen) {
        return 0;
    }
}
