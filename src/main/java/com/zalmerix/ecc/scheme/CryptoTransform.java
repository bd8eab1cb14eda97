package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * CryptoTransform is a base class for all cryptographic
 * algorithms transformation.
 * The init() method is used to set the operation mode, options and the random
 * generator.
 * A transform may provide an init API with a varying number of parameters to
 * set the transform mode or to specify mode specific data.
 *
 * The transform() method is used to process one or the whole input data buffer
 * The output data are be stored into a buffer
 * at a specified offset. This buffer would be allocated big enough by the user
 * (see {@link #outputSize(int, boolean)}).
 * Alternatively, the transform{@code (byte[], int, int, boolean)} can return a byte[]
 *
 * On return, a transform() like method returns the number of valid output data produced by the transform, i.e.
 * the number of bytes stored into the output array.
 *
 * The boolean notLast flag is used to tell the transform if the input data to process
 * are the last ones.
 *
 */
public abstract class CryptoTransform implements Serializable {

    private static final long serialVersionUID = 3116024283635909639L;

    /**
     * The transform has not been initialized: no data may be accessed
     */
    public static final int UNINIT = 0;

    /**
     * The transform is in signature mode (for {@link AsymSignatureTransform} types)
     */
    public static final int SIGN = 1;

    /**
     * The transform is in verify mode (for {@link AsymSignatureTransform} types)
     */
    public static final int VERIFY = 2;

    /**
     *  The transform is in encryption mode
     */
    public static final int ENCRYPT = 3;

    /**
     * The transform is in decryption mode
     */
    public static final int DECRYPT = 4;

    /**
     * The transform is in key pair generation mode (for {@link com.zalmerix.ecc.scheme.AsymCryptoTransform} types)
     */
    public static final int GENKEY = 5;

    /**
     * The transform is in raw mode (for {@link com.zalmerix.ecc.scheme.AsymCryptoTransform} types)
     */
    public static final int RAW = 6;

    /**
     * The transform is in KDF mode (for {@link com.zalmerix.ecc.scheme.ECMQV} types)
     */
    public static final int KDF = 7;

    /**
     * ECQV Server code
     */
    public static final int ECQV_SERVER = 8;

    /**
     * ECQV CA code
     */
    public static final int ECQV_CA = 9;

    /**
     * ECQV Key Capsule and Cert deterministic generation, private reconstruction public reconstruction
     */
    public static final int ECQV_USER = 10;

    /**
     * The TYPE static member contains the Class for CryptoTransform.
     */
    public static final Class TYPE;

    static {
        try {
            TYPE = Class.forName("com.zalmerix.ecc.scheme.CryptoTransform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException();
        }
    }

    /** Random generator used during the process */
    protected Random random;

    /** Operation mode: UNINIT, GENKEY, ENCRYPT, SIGN, DECRYPT or VERIFY */
    protected int mode;

    /** Cryptographic algorithm (or scheme) */
    protected String algorithm;

    /** Input data must be hashed by the transform according to global setting or not. */
    public static final int HASH_GLOBAL = 0;
    /** Input data is already hashed outside the transform */
    public static final int HASH_NONE = 1;
    /** Input data must be hashed by the transform */
    public static final int HASH_ALG = 2;

    private int hashMode;
    private static boolean failVerifyOpResult = false; /* For test cases only switch */

    protected int conformance;

    private byte[] outputBuffer; //Serialized

     /**
     * Creates a CryptoTransform.
     */
    protected CryptoTransform(CryptoTransform obj){
        this.random = obj.random;
        this.mode = obj.mode;
        this.algorithm = obj.algorithm;
        this.hashMode = obj.hashMode;
        this.conformance = obj.conformance;
    }

    /**
     * Creates a CryptoTransform.
     */
    protected CryptoTransform(String algName){
        this.random = null;
        this.mode = UNINIT;
        this.algorithm = algName;
        this.hashMode = HASH_GLOBAL;
        this.conformance = SystemConfig.getConfig().getConformance();
    }

    /** 
     * Sets the conformance to a particular standard version.
     *
     * @param conformance the conformance to set
     */
    public void setConformance(int conformance) {
        this.conformance = conformance;
    }

    /**
     * Gets the conformance.
     * @return the conformance 
     */
    public int getConformance() {
        return conformance;
    }
    
    /**
     * Returns the HASH mode used for this transform.
     * This mode can be {@link #HASH_GLOBAL}, {@link #HASH_ALG} or {@link #HASH_NONE}.
     * 
     * This mode has an effect only to transform that accept a single hash of the input data as input.
     * In the case this mode is {@link #HASH_ALG} (or HASH_GLOBAL with a global hash algorithm requested),
     * the transform will hash the input data according with the requested algorithm.
     * In case of {@link #HASH_NONE}, input data are passed to the transform directly.
     *
     * @return the hash mode
     * @see #setHashMode(int)
     */
    public int getHashMode(){
        if (hashMode == HASH_GLOBAL)
            switch (SystemConfig.getConfig().getHashType()){
            	case SystemConfig.HASH:
                    return HASH_ALG;
                case SystemConfig.NOHASH:
                    return HASH_NONE;
            }
        return hashMode;
    }

    /**
     * Sets the HASH mode used for this transform object.
     *
     * @param mode the hash mode
     * @throws IllegalArgumentException Invalid hash mode
     * @see #getHashMode()
     */
    public void setHashMode(int mode) throws IllegalArgumentException {
        switch (mode){
            case HASH_GLOBAL:
            case HASH_ALG:
            case HASH_NONE:
                hashMode = mode;
                break;
            default:
                throw new IllegalArgumentException("Invalid hash mode");
        }
    }

    /**
     * Resets the transform to its initial state.
     */
    public void reset () {
        mode = UNINIT;
        random = null;
    }

    /**
     * Initializes the transform object for the subsequent transformations.
     *
     * If this transform is used to perform the "same" transformation on different
     * inputs, this method may be called each time new data need to be put into the transform.
     * This avoids keeping and reusing a transform object.
     * 
     * @param mode the operation mode (UNINIT, GENKEY, ENCRYPT, SIGN, DECRYPT, VERIFY)
     * @param options an array of options for particular operations (keys specially). If it is not possible to check immediately that the options are passed, the implementation should check again in transform{@code(byte[], int, int, byte[], int, boolean)} or verify(inputData, signature). The options array should be forwarded to the sub transform in the case of transform decorator.
     * @param random a random generator to use (and store) to achieve the transform
     * 
     * @throws IllegalArgumentException if the transform cannot be performed with the current settings or the given options or parameters are wrong.
     */
    public void init(int mode, Object[] options, Random random) throws IllegalArgumentException {
        this.mode = mode;
        this.random = random;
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
    public abstract int transform (byte[] inputData, int inputOffset, int inputByteCnt,
                                   byte[] outputData, int outputOffset, boolean noMoreInput)
            throws IllegalArgumentException, IllegalStateException;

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
    public byte[] transform (byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput)
            throws IllegalArgumentException, IllegalStateException {
        int size = outputSize(inputByteCnt, noMoreInput);
        if (size > 0) {
            byte[] outputBuffer = new byte[size];
            int outCount = transform(inputData, inputOffset, inputByteCnt, outputBuffer, 0, noMoreInput);
            if (outCount < outputBuffer.length){
                byte[] newOB = new byte[outCount];
                System.arraycopy(outputBuffer, 0, newOB, 0, outCount);
                return newOB;
            }else
                return outputBuffer;
        }else{
            transform(inputData, inputOffset, inputByteCnt, null, 0, noMoreInput);
            return null;
        }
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
    public Object transformToObject(byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput)
            throws IllegalArgumentException, IllegalStateException {
        return transform(inputData, inputOffset, inputByteCnt, noMoreInput);
    }

    /**
     * Gets the bytes count to input at each transform call.
     * This size is not a maximum value, less data may be passed. For RSA, it may depend on the exponent.
     *
     * @return block size (unit: bytes) required for processing (incremental mode). 0 for non incremental transforms.
     */
    public int inputSize() {
        return 0; // non incremental by default
    }

    /**
     * Returns the length in bytes that an output buffer would need to be in order to hold the result
     * of this transform update or final operation given the input length inputLen (in bytes).
     *
     * If the transform is a legacy transform, this call must be forwarded to the embedded legacy transform.
     *
     * @param inputByteCnt the input count length
     * @return length in bytes that an output buffer would need to be in order to hold
     * the result of this transform update or final operation given the input length
     * @throws    IllegalStateException Non incremental mode data were input before the last operation
     */
    public abstract int outputSize(int inputByteCnt, boolean noMoreInput) throws IllegalStateException;

    /**
     * Returns true if this transform int state is not fixed according to input. The use of this method
     * is to be sure that input data to a transform have no impact on the offset and clear start of the
     * input buffers called with previous init().
     *
     * @return false (in doubt)
     */
    public boolean hasInterData() {
        return false;
    }

    /**
     *  Returns true if the current transform is in incremental mode.
     * @return true if incremental mode, false otherwise
     */
    public boolean isIncremental() {
        // The default is always true: the transform works in incremental mode as a
        // "legacy" transform MUST return false.
        return true;
    }

    /**
     * Returns the cryptographic algorithm name used.
     * Examples of this algorithm name can be:
     * ecdsa-sha1-none
     * ecdh-sha1-kdf1
     * ecaes
     * @return name of an algorithm for this transform (can be null until the object is initialized)
     */
    public String getAlgorithm(){
        return algorithm;
    }

    /**
     * Returns the mode of this transform
     * @return the mode (SIGN, VERIFY, ...)
     */
    public int getMode () {
        return mode;
    }

    /**
     * Returns true if verification is part of the transform (e.g. to check decryption)
     *
     * {@link #isIncremental()} should return false in this case.
     * @return true if verification is part of the transform
     */
    public boolean isVerifiable() {
        return false; // by default, no verification inside the transform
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
        // Does nothing by default
        return false;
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
        return true;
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
        return true;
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
     * @param outputObject  is the object that was output
     * @return true if the conditional test of the objects within the transform is passed
     */
    protected boolean conditionalTestObject(byte[] inputData, int inputOffset, int inputByteCnt, boolean noMoreInput, Object outputObject) {
        return true;
    }

    /**
     * Creates a copy of this object.
     * @return a cloned CryptoTransform object
     * @throws CloneNotSupportedException this implementation does not support cloning
     *
     */
    public Object clone () throws CloneNotSupportedException{
        throw new CloneNotSupportedException("Clone is not supported by this object");
    }

    /**
     * Intended to be used by transforms to see if a deliberately failing
     * verification should return true.
     *
     * @return true if the operation of verify should fail
     */
    protected final boolean isVerifyFailed(){
        return failVerifyOpResult;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.random);
        out.writeObject(new Integer(this.mode));
        out.writeObject(this.algorithm);
        out.writeObject(new Integer(this.hashMode));
        out.writeObject(new Integer(this.conformance));
        out.writeObject(outputBuffer);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.random = (Random)in.readObject();
        this.mode = ((Integer)in.readObject()).intValue();
        this.algorithm = (String)in.readObject();
        this.hashMode = ((Integer)in.readObject()).intValue();
        this.conformance = ((Integer)in.readObject()).intValue();
        this.outputBuffer = (byte[])in.readObject();
    }

}
