package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * CryptoTransformFIPS is a decorator which implements the conditional operations to be performed by a transform.
 */
public class CryptoTransformFIPS extends CryptoTransformDec implements Serializable {

    private static final long serialVersionUID = 6828636427570028778L;

    transient FIPSManager fipsManager;

    /**
     * Creates a CryptoTransformFIPS delegating of the actual crypto operations to a 
     * {@link CryptoTransform CryptoTransform}.
     * The CryptoTransformFIPS adds the permission check and conditional tests for the
     * requested crypto operation to the delegate.
     * @param t the transform to delegate the operations to.
     */
    public CryptoTransformFIPS(CryptoTransform t) {
        super(t);
        this.fipsManager = FIPSManager.getInstance();
    }

    /**
     * Initializes the transform object for the subsequent transformations.
     * In addition to the operations for the delegate, the permission check is performed.
     *
     * @param mode the operation mode (UNINIT, GENKEY, ENCRYPT, SIGN, DECRYPT, VERIFY)
     * @param options an array of options for particular operations (keys specially). If it is not possible to check immediately that the options are passed, the implementation should check again in transform{@code (byte[], int, int, byte[], int, boolean)} or verify{@code (inputData, signature)}.
     * @param random a random generator to use (and store) to achieve the transform
     * @throws IllegalArgumentException if incompatible parameters or options are passed
     * @throws java.lang.IllegalStateException crypto operations are not permitted by the FIPS module
     */
    public void init(int mode, Object[] options, Random random) throws IllegalArgumentException {
        try {
            if (!this.fipsManager.requestCryptoOperation())
                throw new IllegalStateException("Crypto operations are not permitted by the FIPS module right now");
            super.init(mode, options, random);
        } catch (FIPSException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Transforms a chunk of data.
     * In addition to the operations for the delegate, the permission check is performed.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param outputData            the output byte array
     * @param outputOffset        the offset in output
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later on
     * @return number of bytes written to outputData
     * @throws IllegalArgumentException
     * @throws java.lang.IllegalStateException crypto operations are not permitted by the FIPS module
     */
    public int transform(byte[] inputData, int inputOffset, int inputByteCnt, byte[] outputData, int outputOffset, boolean noMoreInput) throws IllegalArgumentException, IllegalStateException {
        try {
            if (!this.fipsManager.requestCryptoOperation())
                throw new IllegalStateException("Crypto operations are not permitted by the FIPS module right now");
            int res = super.transform(inputData, inputOffset, inputByteCnt, outputData, outputOffset, noMoreInput);
            if (!super.conditionalTestTransform (inputData, inputOffset, inputByteCnt, outputData, outputOffset, noMoreInput, res)) {
                fipsManager.condTestFailed();
                throw new IllegalStateException("Conditional test failed");
            }
            return res;
        } catch (FIPSException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Transforms a chunk of data.
     * In addition to the operations for the delegate, the permission check is performed.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later on
     * @return the output bytes
     * @throws IllegalArgumentException
     * @throws java.lang.IllegalStateException crypto operations are not permitted by the FIPS module
     */
    public byte[] transform(byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput) throws IllegalArgumentException, IllegalStateException {
        try {
            if (!this.fipsManager.requestCryptoOperation())
                throw new IllegalStateException("Crypto operations are not permitted by the FIPS module right now");
            byte[] res = null;
            res = super.transform(inputData, inputOffset, inputByteCnt, noMoreInput);
            if (!super.conditionalTestBytes(inputData, inputOffset, inputByteCnt, noMoreInput, res)) {
                fipsManager.condTestFailed();
                throw new IllegalStateException("Conditional test failed");
            }
            return res;
        } catch (FIPSException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Transforms a chunk of data and returns an Object.
     * In addition to the operations for the delegate, the permission check is performed.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later
     * @return the output.
     * @throws IllegalArgumentException
     * @throws java.lang.IllegalStateException crypto operations are not permitted by the FIPS module
     */
    public Object transformToObject(byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput) throws IllegalArgumentException, IllegalStateException{
        try {
            if (!this.fipsManager.requestCryptoOperation())
                throw new IllegalStateException("Crypto operations are not permitted by the FIPS module right now");
            Object res = super.transformToObject(inputData, inputOffset, inputByteCnt, noMoreInput);
            if (!super.conditionalTestObject(inputData, inputOffset, inputByteCnt, noMoreInput, res)) {
                fipsManager.condTestFailed();
                throw new IllegalStateException("Conditional test failed");
            }
            return res;
        } catch (FIPSException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Creates a copy of the delegate, decorated in the same way.
     *
     * @throws CloneNotSupportedException the delegate does not support cloning
     */
    public Object clone() throws CloneNotSupportedException {
        return new CryptoTransformFIPS((CryptoTransform) delegate.clone());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        in.defaultReadObject();
        this.fipsManager = FIPSManager.getInstance();
    }
}
