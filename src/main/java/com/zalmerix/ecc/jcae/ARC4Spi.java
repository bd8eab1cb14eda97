/*
 * Adapts a stream-cipher CryptoTransform, fetched from CryptoManager under the name "ARC4", to the
 * JCE CipherSpi contract. engineInit turns the JCE opmode into a transform mode, takes the raw
 * bytes of an ARC4 or RC4 SecretKey and initializes the transform. Update calls then feed bytes
 * through it with the final flag false, while doFinal passes true, which restarts the key stream
 * from the key, so the cipher can be used again without a new init. Every data call first checks
 * the transform's mode, so engineInit must run before any update or doFinal.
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * SPI interface for ARC4 cipher algorithm. ARC4 is not a block cipher.
 */
public final class ARC4Spi extends GenericCipher {
    private CryptoTransform transform;
    /**
     * Single-slot argument array for transform.init; slot 0 holds the encoded key bytes and is
     * overwritten on each engineInit.
     */
    private Object[] initArgs = new Object[1];

    public ARC4Spi()
    {
        transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "ARC4");
    }

    protected final byte[] engineDoFinal(byte[] input, int off, int len)
        throws IllegalBlockSizeException, BadPaddingException {
        checkInitialized();
        return transform.transform(input, off, len, true);
    }

    protected final int engineDoFinal(byte[] input, int inputOffset,
        int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException, IllegalBlockSizeException,
        BadPaddingException {
        checkInitialized();

        // Room is checked before anything is transformed: a 16-byte output array with outputOffset
        // 8 leaves 8 bytes, so if outputSize reports 10 the call throws and the transform is
        // untouched.
        if (output.length - outputOffset < transform.outputSize(inputLen, true)) {
            throw new ShortBufferException();
        }

        // When input and output are the same array, a copy of the input is read, so bytes written
        // to output cannot overwrite input bytes not yet processed.
        if (input != null && input == output) {
            input = ArrayCopy.copyBytes(input);
        }

        int resultSize = transform.transform(input, inputOffset, inputLen,
                                             output, outputOffset, true);

        return resultSize;
    }

    protected final int engineGetBlockSize() {
        return transform.inputSize();
    }

    protected final byte[] engineGetIV() {
        return null;
    }

    protected final int engineGetKeySize( Key key) throws InvalidKeyException {
        // Only a SecretKey whose algorithm is exactly "ARC4" or "RC4" is accepted. The size is in
        // bits, so a 16-byte key reports 128, and keys longer than 256 bytes are rejected.
        if (key instanceof SecretKey && (key.getAlgorithm().equals("ARC4") || key.getAlgorithm().equals("RC4"))) {
            int keyLength = key.getEncoded().length;
            if (keyLength > 256) {
                throw new InvalidKeyException("Invalid ARC4 key length.");
            }
            return keyLength * 8;
        } else {
            throw new InvalidKeyException("Invalid ARC4 key.");
        }
    }

    protected final int engineGetOutputSize(int inputLen) {
        return transform.outputSize(inputLen, false);
    }

    protected final AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected final void engineInit(int opmode, Key key,
            AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The caller's opmode is kept in the inherited opMode field before mapping. Wrap shares
        // the encrypt path and unwrap the decrypt path, and any other value fails before the key
        // is looked at.
        opMode=opmode;
        int mode = CryptoTransform.UNINIT;
        switch (opmode) {
        case Cipher.ENCRYPT_MODE:
        case Cipher.WRAP_MODE:
            // transform encrypt mode
            mode = CryptoTransform.ENCRYPT;
            break;
        case Cipher.DECRYPT_MODE:
        case Cipher.UNWRAP_MODE:
            // transform decrypt mode
            mode = CryptoTransform.DECRYPT;
            break;
        default:
            throw new IllegalArgumentException("wrong mode.");
        }

        if (key instanceof SecretKey && (key.getAlgorithm().equals("ARC4") || key.getAlgorithm().equals("RC4"))) {
            // Keys pass the same algorithm-name test as in engineGetKeySize; params is never read.
            initArgs[0] = key.getEncoded();
        } else {
            throw new InvalidKeyException("Invalid ARC4 key.");
        }

        transform.init(mode, initArgs, random);
    }

    protected final void engineInit(int opmode, Key key, AlgorithmParameters params,
                              SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        engineInit(opmode, key, random);
    }

    protected final void engineInit(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
        }
    }

    /**
     * Mode and padding requests are accepted whatever their value and change nothing.
     */
    protected final void engineSetMode(String mode)
        throws NoSuchAlgorithmException {
    }

    protected final void engineSetPadding(String padding)
        throws NoSuchPaddingException {
    }

    protected final byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        checkInitialized();
        // Empty, null or out-of-range input yields null instead of an exception, and the transform
        // is not called.
        if (inputLen <= 0 || input == null || input.length - inputOffset < inputLen) {
            return null;
        }

        // Unlike doFinal, the final flag is false and no reset follows between updates.
        return transform.transform(input, inputOffset, inputLen, false);
    }

    protected final int engineUpdate(byte[] input, int inputOffset, int inputLen,
        byte[] output, int outputOffset) throws ShortBufferException {
        checkInitialized();
        // Invalid input returns 0 before the output buffer is examined, so a null output with
        // empty input does not throw.
        if (input == null || inputLen <= 0 ||
            (input.length - inputOffset < inputLen)) {
            return 0;
        }

        if (input == output) {
            input = ArrayCopy.copyBytes(input);
        }

        if (output == null ||
            (output.length - outputOffset < transform.outputSize(inputLen, false))) {
            throw new ShortBufferException();
        }

        int resultSize = transform.transform(input, inputOffset, inputLen,
                                             output, outputOffset, false);
        return resultSize;
    }


    private void checkInitialized() {
        // mode 0 means the transform has not been initialized
        if (transform.getMode() == CryptoTransform.UNINIT) {
            throw new IllegalStateException("not initialized.");
        }
    }
}
