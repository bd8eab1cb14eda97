package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

public final class ARC4
extends CryptoTransform
implements Serializable {

    private static final long serialVersionUID = -7809695040344832959L;

    /**
     * i value required for cipher.
     */
    private int i;

    /**
     * j value required for cipher.
     */
    private int j;

    /**
     * Current state of the cipher.
     */
    private int[] state = new int[256];

    /**
     * A mask value used in keying.
     */
    private int mask;

    /**
     * Current key.
     */
    private byte[] key;

    public ARC4() {
        super("ARC4");
    }

    /**
     * Reset clears the key from the cipher.
     */
    public void reset() {
        super.reset();
        key = null;
    }

    /**
     * Initialize the cipher.  parms[0] require to be a <code>byte []</code>.
     * @param mode either, encrypt or decrypt mode.
     * @param parms this method requires parms[0] to be a <code>byte []</code>.
     * @param rand optional for ARC4.
     */
    public void init(int mode, Object[] parms, Random rand)
	throws IllegalArgumentException {
        if (mode != ENCRYPT &&
            mode != DECRYPT) {
            throw new IllegalArgumentException("wrong mode");
        }
        reset();
        super.init(mode, parms, rand);
        byte[] jcaKey = (byte[])parms[0];
        this.key = new byte[jcaKey.length];
        System.arraycopy(jcaKey, 0, this.key, 0, key.length);
        if (!ExportLevel.isExportAllowed(getAlgorithm(),
                                         key.length * 8)) {
            throw new IllegalArgumentException(
                    "Export restriction: key too large.");
        }
        keySchedule();
    }

    /**
     * Returns the expected size of the input/output buffers on
     * transform.
     * @param len the length of the input to be transformed
     * @param encrypt the encryption/decryption flag
     * @return the length of the output buffer needed to contain the results
     * of the encryption/decryption of length len.
     */
    public int outputSize(int len, boolean encrypt) {
        return len;
    }

    /**
     * Transform a block of data.  Either encrypt or decrypt depending on
     * which mode was set during initialization.
     * @param input input array
     * @param inputOffset offset of the input in input
     * @param inputLength lenght of input to transform
     * @param output output array
     * @param outputOffset offset of the output in output
     * @param pad if true, restart the key stream after this call
     * @return number of bytes transformed
     * @exception IllegalArgumentException if there is an error in the arguments
     * @exception IllegalStateException if this object was not initialized.
     */
    public int transform(byte[] input,
                         int inputOffset,
                         int inputLength,
                         byte[] output,
                         int outputOffset,
			 boolean pad)
	throws IllegalArgumentException, IllegalStateException {

        if (mode == UNINIT) {
            throw new IllegalStateException("wrong mode.");
        }

        if (inputLength > 0) {

            // Take care of overlapping buffers.
            if (input == output) {
                byte[] tmp = new byte[inputLength];
                System.arraycopy(input, inputOffset, tmp, 0, inputLength);
                input = tmp;
                inputOffset = 0;
            }

            // Transform the stream cipher one byte at a time.
            for (int index = 0; index < inputLength; index++) {
              // zero to 255
              i = (i + 1) & mask;

              // 0 to 255
              j = (j + state[i]) & mask;

              // Now swap elements i and j
              int tmp = state[i];
              state[i] = state[j];
              state[j] = tmp;

              // Index of the key stream byte
              int t = (state[j] + state[i]) & mask;

              // And xor the bytes
              output[outputOffset++] = (byte)(input[inputOffset++] ^ state[t]);
            }
        }

	    if (pad) {
		// restart the key stream from the key
		keySchedule();
	    }

        return inputLength;
    }

    private void keySchedule() {
        // Create the mask from the length of the state.
        mask = -1 >>> -(state.length + 31) / 32;

        // Initialize the array to known values.
        for (int i = 0; i < state.length; i++) {
            state[i] = i;
        }

        // Initialize to known pointers.
        int keyLength = key.length;
        j = 0;
        i = 0;

        for (int index = 0; index < state.length; index++) {
            j = (j + state[index] + (key[i++] & 0xff)) & mask;
            int tmp = state[index];
            state[index] = state[j];
            state[j] = tmp;
            i = i % keyLength;
        }

        // Reset pointers to 0
        i = 0;
        j = 0;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(new Integer(i));
        out.writeObject(new Integer(j));
        out.writeObject(state);
        out.writeObject(new Integer(mask));
        out.writeObject(key);
    }

    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        i = ((Integer)in.readObject()).intValue();
        j = ((Integer)in.readObject()).intValue();
        state = (int[])in.readObject();
        mask = ((Integer)in.readObject()).intValue();
        key = (byte[])in.readObject();
    }
}
