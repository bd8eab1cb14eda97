package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * <p>
 * The <code>RIPEMD</code> class is an abstract base for the RIPEMD digest
 * algorithms. It implements buffering, padding and output; subclasses
 * implement the block function in the <code>processBlock()</code> method.
 * </p>
 *
 */
public abstract class RIPEMD
    extends ResumableHash
    implements Serializable {
    private static final long serialVersionUID = -8397945360366997457L;

    /**
     * The hash value state.
     */
    protected int state[];

    /**
     * Count of input bytes.
     */
    private long byteCount;

    /**
     * The size of one input block in bytes.
     */
    protected int blockSize;

    /**
     * Constructs a RIPEMD instance with the specified name.
     *
     * @param name
     *            The algorithm name.
     */
    protected RIPEMD(String name) {
        super(name);
    }

    /**
     * Constructor for copying.
     *
     * @param ripemd
     *            The RIPEMD instance to clone.
     */
    protected RIPEMD(RIPEMD ripemd) {
        super(ripemd);
        this.byteCount = ripemd.byteCount;
        this.bufferLength = ripemd.bufferLength;
        this.blockSize = ripemd.blockSize;
        this.buffer = new byte[ripemd.buffer.length];
        System.arraycopy(ripemd.buffer, 0, this.buffer, 0, this.buffer.length);
    }

    /**
     * Resets the RIPEMD instance to its default state.
     *
     * @see com.zalmerix.ecc.scheme.CryptoTransform#reset()
     */
    public void reset() {
        super.reset();
        this.byteCount = 0;
        this.bufferLength = 0;
        this.buffer = new byte[this.blockSize];
        for (int i = 0; i < this.buffer.length;) {
            this.buffer[i++] = (byte) 0;
        }
    }

    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getStateWords()
     */
    protected BigInteger[] getStateWords() {
        BigInteger words[] = new BigInteger[this.state.length];
        for (int i = 0; i < this.state.length; i++) {
            words[i] = BigInteger.valueOf((0xFFFFFFFFL & this.state[i]));
        }
        return words;
    }

    
    /**
     * @see com.zalmerix.ecc.scheme.ResumableHash#getState()
     */
    protected BigInteger getState() {
        return BigInteger.valueOf(this.byteCount);
    }

    protected void setStateWords(BigInteger data[]) {
        for (int i = 0; i < data.length && i < this.state.length; i++) {
            this.state[i] = (int) data[i].longValue();
        }
    }

    protected void setState(BigInteger byteCount) {
        this.byteCount = byteCount.longValue();
    }

    /**
     * Initializes the RIPEMD instance.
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
     * @see com.zalmerix.ecc.scheme.CryptoTransform#transform(byte[], int, int,
     *      byte[], int, boolean)
     */
    public int transform(byte[] in, int inOff, int inLen, byte[] out,
                         int outOff, boolean flush)
        throws IllegalArgumentException, IllegalStateException {
        if (mode != GENKEY) {
            throw new IllegalStateException("not initialized.");
        }

        if (in != null) {
            this.byteCount += inLen;

            int remain = this.blockSize - this.bufferLength;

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

                while (inLen >= this.blockSize) {
                    System.arraycopy(in, inOff, this.buffer, 0, this.blockSize);
                    processBlock();
                    inLen -= this.blockSize;
                    inOff += this.blockSize;
                }

                if (inLen != 0) {
                    System.arraycopy(in, inOff, this.buffer, 0, inLen);
                }

                this.bufferLength = inLen;
            }
        }

        if (flush) {
            padBlock();
            processBlock();

            // Write the state words into the out buffer, little-endian
            for (int i = 0; i < this.state.length; i++) {
                out[outOff++] = (byte) this.state[i];
                out[outOff++] = (byte) (this.state[i] >>> 8);
                out[outOff++] = (byte) (this.state[i] >>> 16);
                out[outOff++] = (byte) (this.state[i] >>> 24);
            }

            this.reset();
        }

        return outputSize(inLen, flush);
    }

    /**
     * Pads the buffer according to the MD-strengthening scheme.
     */
    private void padBlock() {
        this.buffer[this.bufferLength++] = (byte) 0x80;

        int i = this.bufferLength;
        while (i < 64) {
            this.buffer[i++] = 0;
        }

        if (this.bufferLength > 56) {
            processBlock();

            for (int j = 0; j < this.buffer.length;) {
                this.buffer[j++] = (byte) 0;
            }
        }

        this.buffer[56] = (byte) ((this.byteCount & 0x1F) << 3);
        this.byteCount >>>= 5;
        for (int j = 57; j < this.buffer.length; j++) {
            this.buffer[j] = (byte) this.byteCount;
            this.byteCount >>>= 8;
        }
    }

    /**
     * Processes one input block.
     */
    protected abstract void processBlock()
        throws IllegalStateException;

    /**
     * Returns the size of one input block in bytes.
     */
    public int inputSize() {
        return this.blockSize;
    }

    /**
     * Serializes the RIPEMD state.
     *
     * @param out
     *            The stream to write the data to.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.state);
        out.writeObject(new Long(this.byteCount));
        out.writeObject(new Integer(this.blockSize));
    }

    /**
     * Deserializes RIPEMD state.
     *
     * @param in
     *            The stream to read data from.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        this.state = (int[]) in.readObject();
        this.byteCount = ((Long) in.readObject()).longValue();
        this.blockSize = ((Integer) in.readObject()).intValue();
    }
}
