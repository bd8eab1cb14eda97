package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * <p>
 * 	<a href="CryptoTransform.html">CryptoTransform</a> classes whose methods, in
 * 	addition to having an input/output buffer, also take a stream ID (an <code>int</code>)
 * 	that identifies the data stream. Implementors use the stream ID to separate
 * 	the data into multiple streams and keep the state of each stream.
 * </p>
 * 
 */
public abstract class MultiStreamCryptoTransform extends CryptoTransform
    implements Serializable {
    private static final long serialVersionUID = 7155599167601930296L;

    static Class cachedClass;

    public static final Class TYPE = (cachedClass == null ? (cachedClass =
                                                        classForName("com.zalmerix.ecc.scheme.MultiStreamCryptoTransform"))
        : cachedClass);
    /**
     * Constructs a <code>MultiStreamCryptoTransform</code> according to the specified name.
     * 
     * @param name
     *            The name of the class.
     */
    public MultiStreamCryptoTransform(String name) {
        super(name);
    }

    /**
     * Returns the number of bytes that will be output for the given stream.
     * 
     * @param streamId
     *            The stream ID.
     * @param inLen
     *            The number of input bytes.
     * @param flush
     *            Indicates whether the input is the end of the stream.
     * @return The number of output bytes.
     * @throws IllegalStateException
     */
    public abstract int outputSize(int streamId, int inLen, boolean flush)
        throws IllegalStateException;

    /**
     * Transforms the input of the given stream into a newly allocated array.
     * 
     * @param streamId
     *            The stream ID.
     * @param in
     *            The transformation input.
     * @param inOff
     *            The offset in <code>in</code> where the input starts.
     * @param inLen
     *            The length of the input data.
     * @param flush
     *            Indicates whether the input is the end of the stream.
     * @return The transformed data.
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public byte[] transform(int streamId, byte[] in, int inOff, int inLen,
                            boolean flush)
        throws IllegalArgumentException, IllegalStateException {
        int outputSize = outputSize(streamId, inLen, flush);
        byte[] out = new byte[outputSize];
        int bytes = transform(streamId, in, inOff, inLen, out, 0, flush);
        if (bytes != outputSize) {
            byte[] buf = new byte[bytes];
            if (bytes > 0) {
                System.arraycopy(out, 0, buf, 0, bytes);
            }
            out = buf;
        }
        return out;
    }

    /**
     * Transforms the input of the given stream into the out buffer.
     * 
     * @param streamId
     *            The stream ID.
     * @param in
     *            The transformation input.
     * @param inOff
     *            The offset in <code>in</code> where the input starts.
     * @param inLen
     *            The length of the input data.
     * @param out
     *            The buffer where the transformed data is to be put.
     * @param outOff
     *            The offset into <code>out</code> where the transformed data
     *            will be put.
     * @param flush
     *            Indicates whether the input is the end of the stream.
     * @return The number of bytes written into <code>out</code>.
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public abstract int transform(int streamId, byte[] in, int inOff,
                                  int inLen, byte[] out, int outOff,
                                  boolean flush)
        throws IllegalArgumentException, IllegalStateException;

    /**
     * Transforms the input of the given stream, returning the transformed
     * data as an object.
     * 
     * @param streamId
     *            The stream ID.
     * @param in
     *            The transformation input.
     * @param inOff
     *            The offset in <code>in</code> where the input starts.
     * @param inLen
     *            The length of the input data.
     * @param flush
     *            Indicates whether the input is the end of the stream.
     * @return The transformed data.
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public Object transformToObject(int streamId, byte[] in, int inOff,
                                    int inLen, boolean flush)
        throws IllegalArgumentException, IllegalStateException {
        return transform(streamId, in, inOff, inLen, flush);
    }

    /**
     * Not applicable for MultiStreamCryptoTransform
     * 
     * @param len
     *            The number of bytes in to the transformation stream.
     * @param flush
     *            Indicates whether the input data should be handled as the end
     *            of the stream.
     * @return Never returns.
     * @throws IllegalStateException
     *             Always.
     * @see com.zalmerix.ecc.scheme.CryptoTransform#outputSize(int, boolean)
     */
    public final int outputSize(int len, boolean flush)
        throws IllegalStateException {
        throw new IllegalStateException(
                                        "Not applicable for MultiStreamCryptoTransform");
    }

    /**
     * Not applicable for MultiStreamCryptoTransform
     * 
     * @param in
     *            The transformation input.
     * @param inOff
     *            The offset in <code>in</code> where the input starts.
     * @param len
     *            The length of the input data.
     * @param flush
     *            Indicates whether the input data should be handled as the end
     *            of the stream.
     * @return Never returns.
     * @throws IllegalStateException
     *             Always.
     * @see com.zalmerix.ecc.scheme.CryptoTransform#transform(byte[], int, int,
     *      boolean)
     */
    public final byte[] transform(byte[] in, int inOff, int len, boolean flush)
        throws IllegalArgumentException, IllegalStateException {
        throw new IllegalStateException(
                                        "Not applicable for MultiStreamCryptoTransform");
    }

    /**
     * Not applicable for MultiStreamCryptoTransform
     * 
     * @param in
     *            The transformation input.
     * @param inOff
     *            The offset into <code>in</code> where the input starts.
     * @param len
     *            The length of the input data.
     * @param out
     *            The buffer where the transformed data is to be put.
     * @param outOff
     *            The offset into <code>out</code> where the transformed 
     *            data will be put.
     * @param flush
     *            Indicates whether the end of the stream has been reached.
     * @return Never returns.
     * @throws IllegalStateException
     *             Always.
     * @see com.zalmerix.ecc.scheme.CryptoTransform#transform(byte[], int, int,
     *      byte[], int, boolean)
     */
    public final int transform(byte[] in, int inOff, int len, byte[] out,
                               int outOff, boolean flush)
        throws IllegalArgumentException, IllegalStateException {
        throw new IllegalStateException(
                                        "Not applicable for MultiStreamCryptoTransform");
    }

    /**
     * Not applicable for MultiStreamCryptoTransform
     * 
     * @param in
     *            The transformation input.
     * @param inOff
     *            The offset into <code>in</code> where the input starts.
     * @param len
     *            The length of the input data.
     * @param flush
     *            Indicates whether the input data should be handled as the end
     *            of the stream.
     * @return Never returns.
     * @throws IllegalStateException
     *             Always.
     * @see com.zalmerix.ecc.scheme.CryptoTransform#transformToObject(byte[], int,
     *      int, boolean)
     */
    public final Object transformToObject(byte[] in, int inOff, int len,
                                          boolean flush)
        throws IllegalArgumentException, IllegalStateException {
        throw new IllegalStateException(
                                        "Not applicable for MultiStreamCryptoTransform");
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
