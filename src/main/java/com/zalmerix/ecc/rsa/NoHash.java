/*
 * Stores exactly digestLength bytes given to transform and copies them out on a final call, with
 * the name and length set by init. init must come before transform and outputSize. reset clears
 * the length and zeroes the buffer but keeps it allocated for reuse.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * A somewhat strange "hash" function that just passes through the data it's
 * given.
 * 
 */
public class NoHash extends CryptoTransform implements Serializable {

    private static final long serialVersionUID = 6363248024816046720L;

    /**
     * Length set by init; transform requires input of exactly this size.
     */
    int digestLength = 0;

    byte[] buffer = null;

    public NoHash() {
        super("NoHash");
    }

    public void init(int mode, Object[] params, Random rand)
            throws IllegalArgumentException {
        reset();
        super.init(mode, params, rand);
        if (mode != GENKEY || params == null || params.length < 2)
            throw new IllegalArgumentException("wrong params.");
        // params[0] replaces the algorithm name and params[1] must be an Integer giving the
        // length.
        String s = (String) params[0];
        algorithm = new String(s);
        digestLength = ((Integer) params[1]).intValue();

        // Reallocates only when the length changes, so a repeated init with the same length reuses
        // the zeroed buffer.
        if (buffer == null || buffer.length != digestLength) {
            buffer = new byte[digestLength];
        }
    }

   
    public int outputSize(int inLen, boolean doFinal)
            throws IllegalStateException {
        if (mode != GENKEY)
            throw new IllegalStateException("not initialized.");
        if (!doFinal)
            return 0;
        return digestLength;
    }

    
    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff,boolean add) throws IllegalArgumentException, IllegalStateException {
        if(mode != GENKEY)
            throw new IllegalStateException("wrong mode.");
        // Null input leaves the buffer as it is, so a final call may pass null to read out what an
        // earlier call stored.
        if(in != null)
        {
            if(inLen != digestLength)
                throw new IllegalArgumentException("wrong params.");
            System.arraycopy(in, inOff, buffer, 0, digestLength);
        }
        // Nothing is written unless out is non-null and add is set; then exactly digestLength
        // bytes go to out at outOff.
        if(out == null || !add)
            return 0;
        System.arraycopy(buffer, 0, out, outOff, digestLength);
        return digestLength;
    }
    
    public void reset() {
        super.reset();
        // Restores the default name that init replaced with params[0].
        this.algorithm = "NoHash";
        digestLength = 0;
        if (buffer != null) {
            int i = 0;
            while (i < buffer.length)
                buffer[i++] = 0;
        }
    }

    /**
     * The algorithm name is not written here; only the length and the buffer are.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(new Integer(digestLength));
        out.writeObject(buffer);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        digestLength = ((Integer) in.readObject()).intValue();
        buffer = (byte[]) in.readObject();
    }
}
