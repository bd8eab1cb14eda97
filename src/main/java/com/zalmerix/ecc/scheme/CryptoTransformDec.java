package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.rsa.outputSizeSelectable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * CryptoTransformDec is a decorator for CryptoTransform objects.
 * It can be used as a base class for decorators (non strictly FIPS decorators!).
 * By default, its methods forward the call to the wrapped object.
 *
 */
public class CryptoTransformDec extends CryptoTransform implements outputSizeSelectable, Serializable {

    private static final long serialVersionUID = 6408437648901366618L;
    /**
     * The wrapped transform.
     */
    protected CryptoTransform delegate;

    /**
     * Creates a CryptoTransformDec instance using a delegate transform.
     * @param d the transform to delegate the operations to
     */
    protected CryptoTransformDec(CryptoTransform d) {
        super("Decorator");
        delegate = d;
    }

    /**
     * Returns the HASH mode used for the sub transform.
     * This mode can be {@link #HASH_GLOBAL}, {@link #HASH_ALG} or {@link #HASH_NONE}.
     *
     * @return the hash mode
     * @see #setHashMode(int)
     */
    public int getHashMode(){
        return delegate.getHashMode();
    }

    /**
     * Sets the HASH mode used for the sub transform object.
     *
     * @param mode the hash mode
     * @throws IllegalArgumentException Invalid hash mode
     * @see #getHashMode()
     */
    public void setHashMode(int mode) throws IllegalArgumentException {
        delegate.setHashMode(mode);
    }

    /**
     * Resets the transform to its initial state.
     */
    public void reset () {
        delegate.reset();
    }

    /**
     * Initializes the transform object for the subsequent transformations.
     *
     * If this transform is used to perform the "same" transformation on different
     * inputs, this method may be called each time new data need to be put into the transform.
     * This avoids keeping and reusing a transform object.
     *
     * @param mode the operation mode (UNINIT, GENKEY, ENCRYPT, SIGN, DECRYPT, VERIFY)
     * @param options an array of options for particular operations (keys specially). If it is not possible to check immediately that the options are passed, the implementation should check again in transform{@code (byte[], int, int, byte[], int, boolean)} or verify(inputData, signature). The options array should be forwarded to the sub transform in the case of transform decorator.
     * @param random a random generator to use (and store) to achieve the transform
     *
     * @throws IllegalArgumentException if the transform cannot be performed with the current settings or the given options or parameters are wrong.
     *
     */
    public void init(int mode, Object[] options, Random random) throws IllegalArgumentException {
        delegate.init(mode, options, random);
    }

    /**
     * Transforms a chunk of data (all the input data or a slice of
     * the input data).
     * This method is used to perform the transformation indicated by the last init.
     * If this method is called in the scope of a transform decorator,
     * the call must be forwarded to the next transform in the chain.
     * Original arrays MUST NOT be changed.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param outputData            the output byte array
     * @param outputOffset        the offset in output
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later on
     * @return number of bytes written to outputData
     * @throws IllegalArgumentException  inputData and the outputData cannot refer to the same mem
     * area; input is not be correctly formatted; transform should call verify() in non clear mode
     * @throws IllegalStateException  transform is not in correct operation mode (transform is not
     * initialized or no decryption key specified for decryption, no public key
     * if encrypting for example); transform has already been ended when called;
     */
    public int transform (byte[] inputData, int inputOffset, int inputByteCnt, byte[] outputData, int outputOffset, boolean noMoreInput) throws IllegalArgumentException, IllegalStateException {
        return delegate.transform(inputData, inputOffset, inputByteCnt, outputData, outputOffset, noMoreInput);
    }

    /**
     * Transforms a chunk of data (all the input data or a slice of
     * the input data).
     * This method creates the output byte array before processing the data.
     * This method is used to perform the transformation indicated by the last init.
     * The output is allocated as needed by the implementation based on the actual data transformed.
     * If this method is called in the scope of a transform decorator,
     * the call must be forwarded to the next transform in the chain.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later on
     * @return the output bytes. null if no output.
     * @throws IllegalArgumentException  inputData and the outputData cannot refer to the same mem
     * area; input is not be correctly formatted; transform should call verify() in non clear mode
     * @throws IllegalStateException  transform is not in correct operation mode (transform is not
     * initialized or no decryption key specified for decryption, no public key
     * if encrypting for example); transform has already been ended when called;
     */
    public byte[] transform (byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput) throws IllegalArgumentException, IllegalStateException {
        return delegate.transform(inputData, inputOffset, inputByteCnt, noMoreInput);
    }

    /**
     * Transforms a chunk of data (all the input data or a slice of
     * the input data) and returns an Object form the output.
     * This method is used to perform the transformation indicated by the last init.
     *
     * If this method is called in the scope of a transform decorator,
     * the call must be forwarded to the next transform in the chain.
     * Original arrays MUST NOT be changed.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later
     * @return the output.
     * @throws IllegalArgumentException  inputData and the outputData cannot refer to the same mem
     * area; input is not be correctly formatted; transform should call verify() in non clear mode
     * @throws IllegalStateException  transform is not in correct operation mode (transform is not
     * initialized or no decryption key specified for decryption, no public key
     * if encrypting for example); transform has already been ended when called;
     */
    public Object transformToObject(byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput) throws IllegalArgumentException, IllegalStateException {
        return delegate.transformToObject(inputData, inputOffset, inputByteCnt, noMoreInput);
    }

    /**
     * Gets the bytes count to input at each transform call.
     * This size is not a maximum value, less data may be passed. For RSA, it may depend on the exponent.
     *
     * @return block size (unit: bytes) required for processing (incremental mode). 0 for non incremental transforms.
     */
    public int inputSize() {
        return delegate.inputSize();
    }

    /**
     * Returns the length, in bytes, that an output buffer must be in order to hold the result
     * of the functions for update() (or transform()) and final() given an input of inputByteCnt bytes
     * and the parameter noMoreInput.
     *
     * @param inputByteCnt input size
     * @param noMoreInput true if there is no more data in the next update
     * @return the required output size
     * @throws    IllegalStateException not called with noMoreInput after other data input
     * @throws    IllegalArgumentException if inputByteCnt or noMoreInput is wrong
     */
    public int outputSize(int inputByteCnt, boolean noMoreInput) throws IllegalStateException {
        return delegate.outputSize(inputByteCnt, noMoreInput);
    }

    /**
     * Returns true if this transform has non filled internal variables (buffers)
     * Returns true if this transform int state is not fixed according to input data. The use of
     * this method is to be sure that input data to the transform
     * have no impact on the offset and clear start of the
     * input buffers called with no{@code notLast} flag set.
     *
     * @return false (in doubt)
     */
    public boolean hasInterData() {
        return delegate.hasInterData();
    }

    /**
     *  Returns true if the current transform is in incremental mode.
     * @return true if incremental mode, false otherwise
     */
    public boolean isIncremental() {
        return delegate.isIncremental();
    }

    /**
     * Returns the cryptographic algorithm name used.
     * Examples of this algorithm name can be <br>
     * ecdsa-sha1-none <br>
     * ecdh-sha1-kdf1 <br>
     * ecaes <br>
     * @return name of an algorithm for this transform (can be null until the object is initialized)
     */
    public String getAlgorithm(){
        return delegate.getAlgorithm();
    }

    /**
     * Returns the mode of this transform
     * @return the mode (SIGN, VERIFY, ...)
     */
    public int getMode () {
        return delegate.getMode();
    }

   /**
     * Returns true if verification is part of the transform (e.g. to check decryption)
     *
     * {@link #isIncremental()} should return false in this case.
     * @return true if verification is part of the transform
     */
    public boolean isVerifiable() {
        return delegate.isVerifiable();
    }

    /**
     * Verifies a result
     * This method looks at the input data, and verifies them.
     * If this transform has non zero internal state variables,
     * the behavior is undefined.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @return <code>true</code> if the input data buffer represents a valid result.
     */
    public boolean verify(byte[] inputData, int inputOffset, int inputByteCnt) {
        return delegate.verify(inputData, inputOffset, inputByteCnt);
    }

    /**
     * Conditional Reference Test.
     * A false return value here indicates that the test has failed and
     * the transform must be killed.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later
     * @param outputData            the output byte array
     * @param outputOffset        the offset in output
     * @param outputbyteCnt number of bytes written to outputData
     * @return true if the conditional test of the objects within the transform is passed
     */
    protected boolean conditionalTestTransform (byte[] inputData, int inputOffset, int inputByteCnt,
                                              byte[] outputData, int outputOffset,
                                              boolean noMoreInput, int outputbyteCnt) {

        return delegate.conditionalTestTransform(inputData, inputOffset, inputByteCnt, outputData, outputOffset, noMoreInput, outputbyteCnt);
    }

    /**
     * Conditional Reference Test.
     * A false return value here indicates that the test has failed and
     * the transform must be killed.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later
     * @param outputdata    the output array
     * @return true if the conditional test of the objects within the transform is passed
     */
    protected boolean conditionalTestBytes (byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput, byte[] outputdata) {

        return delegate.conditionalTestBytes(inputData, inputOffset, inputByteCnt, noMoreInput, outputdata);
    }

    /**
     * Conditional Reference Test.
     * A false return value here indicates that the test has failed and
     * the transform must be killed.
     *
     * @param inputData     input data buffer
     * @param inputOffset   offset of input data to process
     * @param inputByteCnt count of input bytes to process
     * @param noMoreInput        false if the next byte not consumed by this transform will be processed later
     * @param output  is the object that was output
     * @return true if the conditional test of the objects within the transform is passed
     */
    protected boolean conditionalTestObject(byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput, Object output) {

        return delegate.conditionalTestObject(inputData, inputOffset, inputByteCnt, noMoreInput, output);
    }

    /**
     * Sets the conformance.
     * @param conformance to set
     */
    public void setConformance(int conformance) {
        delegate.setConformance(conformance);
    }

    /**
     * Gets and returns the conformance.
     * @return conformance
     */
    public int getConformance() {
        return delegate.getConformance();
    }

    /**
     * Returns the biggest inputByteCnt value that gives at most outputCount output bytes.
     * Forwarded to the delegate when it supports output size selection.
     *
     * @param outputCount the maximum wanted output.
     * @return max number of input byte.
     */
    public int maxIn(int outputCount) {
        if (delegate instanceof outputSizeSelectable)
            return ((outputSizeSelectable)delegate).maxIn(outputCount);
        else
            return outputCount + 1; // the default
    }

    private void writeObject(ObjectOutputStream out)  throws IOException {
        out.writeObject(this.delegate);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.delegate = (CryptoTransform)in.readObject();
    }
}
