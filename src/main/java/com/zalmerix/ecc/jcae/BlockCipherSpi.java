/*
 * Adapts a block-cipher CryptoTransform to the JCE CipherSpi contract, adding mode selection,
 * padding and buffering of partial blocks. A subclass supplies the transform, the algorithm name
 * and initKey, which fills initArgs. The expected call order is engineSetMode, then
 * engineSetPadding, then engineInit, because the padding check reads modeName and engineInit reads
 * paddingName. engineInit builds a padder, an unpadder and a ResidueManager. Update calls pass
 * input through the ResidueManager and transform only the chunks it releases. doFinal joins the
 * last chunk with the held residue, pads on encryption, runs the final transform, strips padding
 * on decryption and re-initializes the transform.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.ArrayCopy;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Base SPI for block cipher algorithms.
 */
abstract class BlockCipherSpi extends GenericCipher { 

    protected CryptoTransform transform;
    /**
     * Filled by initKey; transform.init receives the whole array, and engineGetIV reads slot 3
     * (slot 1 in CCMSTAR and GCM mode).
     */
    protected Object[] initArgs;
    /**
     * Transform mode chosen by engineInit; doFinal and prepareInput test it to decide whether to
     * pad or withhold.
     */
    protected int mode;
    protected SecureRandom random;
    protected String modeName = "CBC";
    protected String algorithmName;

    /**
     * Rebuilt on every engineInit with the transform's input size and a withhold count of 1 when
     * decrypting with padding, else 0.
     */
    private ResidueManager residueManager;
    private String paddingName = "PKCS5Padding";
    /**
     * After engineInit the named padding sits in padder when encrypting and in unpadder when
     * decrypting; the other slot holds NOPadding.
     */
    private Padding padder;
    private Padding unpadder;
  
    /**
     * Cached IvParameterSpec class, loaded on first use by getParamSpecClasses.
     */
    static Class ivSpecClass;

    protected BlockCipherSpi(CryptoTransform transform, String algorithmName)
    {
        this.transform = transform;
        this.algorithmName = algorithmName;
        initArgs = new Object[5];
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        checkInitialized();
        try {
            byte[] inBuffer = prepareInput(input, inputOffset, inputLen);
            byte[] result=null;
            int paddingLen=0;
            if (inBuffer != null) {      
                // Block-aligned modes reject a final length that is not a whole number of blocks,
                // for example 20 bytes with a 16-byte block; GCM, CTR and CCMSTAR skip this check.
                if (requiresBlockAlignment() && inBuffer.length % transform.inputSize() != 0) {
                    throw new IllegalBlockSizeException("input is not a multiple of " + transform.inputSize());
                }
                byte[] contents = transform.transform(inBuffer, 0, inBuffer.length, true);
                if (contents == null) {
                    contents = new byte[0];
                }

                // unpad returns the number of trailing padding bytes, which are cut off: 32
                // decrypted bytes with 5 reported give a 27-byte result.
                paddingLen = unpadder.unpad(contents, 0, contents.length);
                result = new byte[contents.length - paddingLen];
                System.arraycopy(contents, 0, result, 0, result.length);
                byte[] finalResult = new byte[result.length];
                System.arraycopy(result, 0, finalResult, 0, finalResult.length);
                result = finalResult;
            }

            // when decrypting with padding, hold back the last block for unpadding
            if (!paddingName.equalsIgnoreCase("NoPadding") && mode == CryptoTransform.DECRYPT) {
                residueManager.setWithhold(1);
            }

            // Re-initializing with the stored initArgs and random lets the same cipher object
            // process another message without a new engineInit.
            transform.init( mode, initArgs, random );
            return result;
        } catch (ShortBufferException e) {
            throw new IllegalBlockSizeException("Buffer is too short");
        }
    }

    protected boolean requiresBlockAlignment() {
        return modeName.equals("GCM") || modeName.equals("CTR") || modeName.equals("CCMSTAR") ? false : true;
    }

    protected final int engineDoFinal(byte[] input, int inputOffset, int inputLen,
        byte[] output, int outputOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        // Room for the estimated result is checked before anything is consumed, so a caller can
        // retry with a larger buffer.
        if (output == null || output.length - outputOffset < engineGetOutputSize(inputLen)) {
            throw new ShortBufferException("output buffer is not supplied or too short");
        }
        byte[] result = engineDoFinal(input, inputOffset, inputLen);
        if (output == null || output.length - outputOffset < result.length) {
            throw new ShortBufferException("output buffer is not supplied or too short");
        }

        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }

    private byte[] prepareInput(byte[] input, int inputOffset, int inputLen) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        byte[] buffer = null;
        // Withhold is cleared for the final call; doFinal sets it back afterwards when padding is
        // used on decryption.
        residueManager.setWithhold(0);
        int bufferSize = 0;
        if (input != null) {
            buffer = residueManager.getChunk(input, inputOffset, inputLen);
            if (buffer != null) {
                bufferSize = buffer.length;
            }
        }

        byte[] residue = residueManager.getResidue();
        int residueSize = 0;
        if (residue != null) {
            residueSize = residue.length;
        }

        // The size is chunk plus residue plus whatever padLength returns for their total, so a
        // 16-byte chunk and a 5-byte residue give 21 bytes plus padLength(21). The chunk comes
        // first and the residue follows it.
        byte[] inBuffer = new byte[bufferSize + residueSize + padder.padLength(bufferSize + residueSize)];
        if (buffer != null) {
            System.arraycopy(buffer, 0, inBuffer, 0, buffer.length);
        }

        if (residue != null) {
            System.arraycopy(residue, 0, inBuffer, bufferSize, residue.length);
        }

        // padding is only added when encrypting
        if (mode == CryptoTransform.ENCRYPT) {
            // On decryption padder is NOPadding after the swap in engineInit, and pad is not
            // called at all.
            padder.pad(inBuffer, bufferSize, residueSize);
        }

        return inBuffer;
    }

    protected final int engineGetBlockSize() {
        return transform.inputSize();
    }

    protected final byte[] engineGetIV() {
        // Slot 3 of the array initKey fills, slot 1 (the nonce or IV) in CCMSTAR and GCM mode; it
        // is null if initKey never set it, since the array starts empty.
        return (byte[])initArgs[modeName.equals("CCMSTAR") || modeName.equals("GCM") ? 1 : 3];
    }

    /**
    * Compute the number of bytes the destination byte array needs, including any buffered residue.
    * Without padding the length is rounded up to the block size when the mode requires block alignment.
    */
    protected final int engineGetOutputSize(int inputLen) {
        // GCM and CCMSTAR return the larger of the transform's non-final and final output sizes for
        // inputLen and the residue, which takes in the tag or MAC.
        if ("GCM".equalsIgnoreCase(modeName) || "CCMSTAR".equalsIgnoreCase(modeName)) {
            inputLen = inputLen + residueManager.getResidueLength();
            int bufferSize1 = transform.outputSize(inputLen, false);
            int bufferSize2 = transform.outputSize(inputLen, true);
            return bufferSize1 > bufferSize2 ? bufferSize1 : bufferSize2;
        }
        int inputSize = transform.inputSize();
        inputLen = inputLen + residueManager.getResidueLength();
        if (padder instanceof NOPadding) {
            if (requiresBlockAlignment() && inputLen % inputSize != 0) {
                // Without padding, aligned modes round up: 20 bytes with a 16-byte block give
                // (20/16+1)*16 = 32, while 32 stays 32.
                return (inputLen / inputSize + 1) * inputSize;
            }
            return inputLen;
        } else {
            int outputSize = transform.outputSize(inputLen, false);
            // If the transform reports 0 for this amount, whole blocks are counted instead, so 20
            // bytes with a 16-byte block give 16. One more block's output is always added for the
            // padding.
            if (outputSize == 0) {
                outputSize = (inputLen / inputSize) * inputSize;
            }
            return outputSize + transform.outputSize(inputSize, false);
        }
    }

    /**
    * ciphers do not require parameters, and will not provide any.
    ***/
    protected AlgorithmParameters engineGetParameters(){
        return null;
    }

    /**
    * initialize a block cipher.
    *@param opmode the operation mode of this cipher (this is one of the following: ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or UNWRAP_MODE)
    *@param key <code>Key</code> for cipher
    *@param params <code>AlgorithmParameterSpec</code> the initialization parameters
    *@param random <code>SecureRandom</code>  the source of randomness
    *@exception InvalidKeyException if the given key is inappropriate for initializing this cipher.
    *@exception InvalidAlgorithmParameterException if the given algorithm parameters are inappropriate for this cipher or if this cipher requires parameters and the given params is null.
    ***/
    protected void engineInit(int opmode, Key key,AlgorithmParameterSpec params,SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The original opmode is kept in the inherited opMode field, and the block-size choice
        // below reads it. The local opmode has wrap and unwrap folded into encrypt and decrypt.
        opMode = opmode;

        if (opmode == Cipher.WRAP_MODE) {
            opmode = Cipher.ENCRYPT_MODE;
        } else if (opmode == Cipher.UNWRAP_MODE) {
            opmode = Cipher.DECRYPT_MODE;
        }

        this.random = random;
        switch (opmode) {
        case Cipher.ENCRYPT_MODE:
            // transform encrypt mode
            mode = CryptoTransform.ENCRYPT;
            break;
        case Cipher.DECRYPT_MODE:
            // transform decrypt mode
            mode = CryptoTransform.DECRYPT;
            break;
        default:
            throw new IllegalArgumentException("opmode wrong.");
        }

        // initKey runs before transform.init because it fills the initArgs the transform is
        // initialized with.
        initKey(key, params);
        transform.init(mode, initArgs, this.random);

        boolean needHoldResidues = false;
        try {
            if (paddingName == null) {
                // A null name, left by engineSetPadding for CTR, CCMSTAR and GCM or by an explicit
                // null, is treated as NoPadding from here on.
                paddingName = "NoPadding";
            }

            if (!paddingName.equalsIgnoreCase("NoPadding") && opmode == Cipher.DECRYPT_MODE) {
                needHoldResidues = true;
            }

            int blockSize;
            if (opMode==Cipher.ENCRYPT_MODE || opMode==Cipher.WRAP_MODE) {
                blockSize= transform.inputSize();
            } else { // Cipher.DECRYPT_MODE || Cipher.UNWRAP_MODE
                // For decryption the block size is the number of bytes the transform produces from
                // one input block, since padding is then removed from output.
                blockSize= transform.outputSize(transform.inputSize(), false);
            }
            unpadder  = new NOPadding(blockSize);

            if (paddingName.equalsIgnoreCase("PKCS5Padding")) {
                padder = new PKCS5Padding(blockSize);
            } else if (paddingName.equalsIgnoreCase("SSL3Padding")) {
                padder = new SSL3Padding(blockSize);
            } else if (paddingName.equalsIgnoreCase("X923Padding")) {
                padder = new X923Padding(blockSize);
            } else {
                padder = new NOPadding(blockSize);
            }

            // On decryption the roles swap: prepareInput's padder becomes NOPadding and the named
            // padding strips bytes in doFinal.
            if (mode == CryptoTransform.DECRYPT) {
                Padding tmpPadder = padder;
                padder = unpadder;
                unpadder = tmpPadder;
            }
        } catch (NoSuchPaddingException e) {
            throw new Error("Wrong block size");
        }
        residueManager = new ResidueManager(transform.inputSize(), needHoldResidues ? 1 : 0);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // ECB and absent parameters take the no-parameter path. Otherwise each supported spec
        // class is tried in order, and the first one params can produce is used.
        if (modeName.equalsIgnoreCase("ECB") || params == null) {
            engineInit(opmode, key, random);
        } else {
            Class[] paramSpecClasses = getParamSpecClasses();
            for (int i = 0; i < paramSpecClasses.length; i++) {
                try {
                    engineInit(opmode, key, params.getParameterSpec(paramSpecClasses[i]), random);
                    break;
                } catch (InvalidParameterSpecException e) {
                    // Only a failure on the last candidate class is reported; other exceptions
                    // from the inner engineInit propagate unchanged.
                    if (i == paramSpecClasses.length - 1) {
                        throw new InvalidAlgorithmParameterException("wrong params");
                    }
                }
            }
        }
    }

    protected final void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec )null, random);
        } catch (InvalidAlgorithmParameterException e) {
            // InvalidAlgorithmParameterException is converted so that this signature reports only
            // InvalidKeyException.
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Must check the key and params and store in initArgs everything transform.init needs; slot 3
     * (slot 1 in CCMSTAR and GCM mode) is what engineGetIV returns.
     */
    protected abstract void initKey(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected Class[] getParamSpecClasses() {
        // The IvParameterSpec class is resolved once and cached in the static field; subclasses
        // can override this to accept other spec classes.
        Class[] c = { ivSpecClass == null ? ivSpecClass = loadClassByName("javax.crypto.spec.IvParameterSpec"): ivSpecClass};
        return  c;
    }

    /**
    *@param mode   the name of the requested mode.
    *@exception NoSuchAlgorithmException if the requested mode is not supported.
    ***/
    protected final void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // The name is upper-cased first, so "gcm" and "GCM" are treated alike. CCMSTAR and GCM
        // replace the transform and algorithm name, while the other listed modes keep the
        // subclass's transform.
        modeName = mode.toUpperCase();
        if (modeName.equals("CCMSTAR")) {
            transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "CCMSTAR");
            algorithmName = "CCMSTAR";
        } else if (modeName.equals("GCM")) {
            transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "GCM");
            algorithmName = "GCM";
        } else if (!modeName.equals("ECB") && !modeName.equals("CBC") && !modeName.equals("OFB64") && !modeName.equals("OFB128") && !modeName.equals("OFB") && !modeName.equals("CFB64") && !modeName.equals("CFB128") && !modeName.equals("CFB") && !modeName.equals("CTR")) {
            throw new NoSuchAlgorithmException("this mode is not supported: " + mode);
        }
    }

    protected final void engineSetPadding(String padding) throws NoSuchPaddingException {
        // Padding is forced to none for CTR, CCMSTAR and GCM whatever is requested, so this check
        // depends on engineSetMode having run first.
        if (modeName.equals("CTR") || modeName.equals("CCMSTAR") || modeName.equals("GCM")) {
            paddingName = null;
        } else {
            if (padding == null ||
                padding.equalsIgnoreCase("NoPadding") ||
                padding.equalsIgnoreCase("PKCS5Padding") ||
                padding.equalsIgnoreCase("SSL3Padding") ||
                padding.equalsIgnoreCase("X923Padding")
               ) {
                // The name is stored as given; later comparisons ignore case.
                paddingName = padding;
            } else {
                throw new NoSuchPaddingException("padding not supported: " + padding);
            }
        }
    }

    protected final byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        // A non-incremental transform rejects update before the initialization check, so all input
        // must then go through doFinal.
        if (!transform.isIncremental()) {
            throw new IllegalStateException("not stream cipher.");
        }

        checkInitialized();
        if (inputLen <= 0 || input == null || input.length - inputOffset < inputLen) {
            return null;
        }

        // The ResidueManager may keep all of the input back; then null is returned and nothing is
        // transformed.
        byte[] buffer = residueManager.getChunk(input, inputOffset, inputLen);
        if (buffer == null) {
            return null;
        }

        return transform.transform(buffer, 0, buffer.length, false);
    }

    protected final int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        if (!transform.isIncremental()) {
            throw new IllegalStateException("not stream cipher.");
        }

        checkInitialized();
        if (input == null || inputLen <= 0 ||
                (input.length - inputOffset < inputLen)) {
            return 0;
        }

        if (input == output) {
            input = ArrayCopy.copyBytes(input);
        }

        byte[] buffer = residueManager.getChunk(input, inputOffset, inputLen);

        if (buffer == null) {
            return 0;
        }

        // Room is checked against the released chunk rather than inputLen, since residue handling
        // can make the two differ.
        if (output == null ||
            (output.length - outputOffset <
            transform.outputSize(buffer.length, false))) {
            throw new ShortBufferException();
        }

        return transform.transform(buffer, 0, buffer.length, output, outputOffset, false);
    }


    final void checkInitialized() {
        // mode 0 means the transform has not been initialized
        if (transform.getMode() == CryptoTransform.UNINIT) {
            throw new IllegalStateException("not initialized.");
        }
    }

    /**
    * @throws NoClassDefFoundError if the passed <code>className</code> cannot be located (within the current CLASSPATH)
    * @return the <code>Class</code> matching the passed <code>className</code>
    ***/
    static Class loadClassByName(String className)
    {
        // A missing class becomes NoClassDefFoundError, so callers need not handle a checked
        // exception.
        try {
            Class c = Class.forName(className);
            return c;
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
 }
