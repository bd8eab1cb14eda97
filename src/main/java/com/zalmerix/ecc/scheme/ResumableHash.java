package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.asn1.key.HashStateAsn1;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * Abstract class for ResumableHash functions.
 */
public abstract class ResumableHash extends CryptoTransform implements Serializable {

    private static final long serialVersionUID = 6391419738660843325L;

    protected byte[] buffer;
    protected int bufferLength;

    protected ResumableHash(String algorithm) {
        super(algorithm);
        buffer = new byte[blockSize()];
        bufferLength = 0;
    }

    protected ResumableHash(final ResumableHash other) {
        super(other);
        buffer = new byte[blockSize()];
        bufferLength = 0;
    }

    abstract protected int blockSize();

    /**
     * Returns an object representing internal state of the current transform,
     * such that the object can be passed to init() to subsequently restore
     * internal state.
     * <p/>
     * The Object is ASN.1 encoded into a byte array.
     *
     * @return saved state
     * @throws IllegalStateException    the transform has not yet been
     *                                  initialized.
     */

    public Object transformToObject(byte[] input, int inOff, int inLength, boolean finish)
            throws IllegalArgumentException, IllegalStateException {

        if (mode != GENKEY) {
            throw new IllegalStateException("Not initialized");
        }

        return new HashStateAsn1(new DerObjectIdentifier(getOid()),
                getState(),
                getStateWords(),
                getBuffer()
        ).encode();
    }

    /**
     * Sets the mode and initializes the state of the transform. A single
     * byte array parameter is taken as a saved state to restore.
     *
     * @param mode   The mode into which this transform should be set
     * @param params the parameters for this mode
     * @param random a source of randomness
     * @throws IllegalArgumentException if any of the parameters are invalid
     **/
    public void init(int mode, Object[] params, Random random)
            throws IllegalArgumentException {

        super.init(mode, params, random);

        if (params != null) {
            if (params.length > 2) {
                throw new IllegalArgumentException("Too many params");
            } else if (params.length == 1) {
                if (!(params[0] instanceof byte[])) {
                    throw new IllegalArgumentException("ASN1 encoding expected as byte []");
                }
                final HashStateAsn1 hsa = new HashStateAsn1();
                try {
                    hsa.decode((byte[]) params[0]);
                    if (!getOid().equals(hsa.getOid())) {
                        throw new IllegalArgumentException("Wrong algorithm in saved state");
                    }
                    setStateWords(hsa.getIntegers());
                    setState(hsa.getPrivateValue());
                    setBuffer(hsa.getBytes());
                } catch (Throwable t) {
                    reset();
                    throw new IllegalArgumentException(t.getMessage());
                }
            }
        }
    }

    abstract protected String getOid();

    abstract protected BigInteger getState();

    abstract protected BigInteger[] getStateWords();

    protected byte[] getBuffer() {
        byte[] out = new byte[bufferLength];
        System.arraycopy(buffer, 0, out, 0, bufferLength);
        return out;
    }

    abstract protected void setState(BigInteger state);

    abstract protected void setStateWords(BigInteger[] words);

    protected void setBuffer(byte[] ba) {
        if (ba != null) {
            bufferLength = ba.length;
            System.arraycopy(ba, 0, buffer, 0, ba.length);
        } else {
            bufferLength = 0;
        }
    }


    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.writeInt(bufferLength);
        out.writeObject(buffer);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        bufferLength = in.readInt();
        buffer = (byte[]) in.readObject();
    }

}
