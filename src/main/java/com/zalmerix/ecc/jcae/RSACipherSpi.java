/*
 * Adapts an RSA CryptoTransform to the JCE Cipher API as a one-shot, single-block cipher.
 * engineSetMode and engineSetPadding choose strings that initCipher turns into the transform's
 * parameter array, together with the key and direction. They must therefore be called before init
 * to take effect. Update calls only copy input into a buffer sized by the transform's inputSize.
 * doFinal runs the transform over the whole buffer, then re-initializes it with the same
 * parameters, ready for the next message. No IV or AlgorithmParameters are ever produced.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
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
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Java Cryptographic Extension RSA cipher adapter.
 *
 * @see com.zalmerix.ecc.scheme.CryptoTransform
 */
public final class RSACipherSpi extends GenericCipher {
    
    /**
     * Initialized by initCipher and again after each doFinal; checkInitialized treats its mode 0
     * as not yet initialized.
     */
    private CryptoTransform transform;
    /**
     * Slot 0 holds the key, slot 1 the encoding scheme name, and slot 2 an options array.
     */
    private Object[] params;
    /**
     * May be null after init; getRandom then supplies one lazily.
     */
    private SecureRandom random;
	/**
	 * The caller's mode folded onto 1 (encrypt) or 2 (decrypt), so wrap (3) and unwrap (4) follow
	 * the same paths.
	 */
	private int opMode2;
	/**
	 * The mode code handed to transform.init: 3 on the encrypt side, 4 on the decrypt side.
	 */
	private int initMode;
	
	/**
	 * The OAEP hash name; "ECB" (the default) and "PKCS1" select SHA-1.
	 */
	private String mode="ECB";
	private String padding="PKCS1";
	/**
	 * Holds pending input. Its length is the transform's inputSize, so one doFinal handles at most
	 * one block.
	 */
	private byte[] buffer;
	private int bufferedBytes;
    
    /**
     * Constructs an RSA cipher.
     */
    public RSACipherSpi() {
        super();
        transform=(CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "RSA");
        params=new Object[3];
    }

	/**
	 * Falls back to the RNG chosen by RNGSpi.createRandom when init got no SecureRandom, and keeps
	 * that instance for later calls.
	 */
	private SecureRandom getRandom() {
		if (random==null)
			random=RNGSpi.createRandom();
		return random;
	}

	
    /**
     * Processes the last (and maybe only) block in the current one-off processing
     * operation, given any remaining miscellaneous input.
     */    
    protected final byte[] engineDoFinal(byte inBytes[], int inOfs, int inLen)
		throws IllegalBlockSizeException, BadPaddingException {
		checkInitialized();
		if (inBytes!=null) {
			// Example: with a 100-byte buffer already holding 90 bytes, a final 20-byte input is
			// refused because only 10 bytes remain.
			if (inLen>(buffer.length-bufferedBytes)) {
				throw new IllegalBlockSizeException("too big.");
			}
			System.arraycopy(inBytes, inOfs, buffer, bufferedBytes, inLen);
			bufferedBytes+=inLen;
		}
		try {
			byte[] res=transform.transform(buffer, 0, bufferedBytes, true);
			// Re-initializing with the stored mode, parameters and random resets the transform, so
			// the next doFinal starts a fresh message. The buffer is emptied only after both steps
			// succeed.
			transform.init(initMode, params, getRandom());
			bufferedBytes=0;
			return res;
		} catch (RuntimeException e) {
			bufferedBytes-=inLen;
			// Any runtime failure of the transform is reported as the checked BadPaddingException
			// that Cipher's doFinal declares.
			throw new BadPaddingException(e.getMessage());
		}
	}

    /**
     * Processes the last (and maybe only) block in the current one-off processing
     * operation, given any remaining miscelaneous input.
     */    
    protected final int engineDoFinal(byte inBytes[], int inOfs, int inLen, byte outBytes[], int outOfs)
		throws ShortBufferException,
			   IllegalBlockSizeException, BadPaddingException {
		checkInitialized();
		if (inBytes!=null) {
			if (inBytes==outBytes) {
				// avoid destroying the input
				
				inBytes=ArrayCopy.copyBytes(inBytes);
			}
			if (inLen>(buffer.length-bufferedBytes)) {
				throw new IllegalBlockSizeException("too big.");
			}
			// This check runs before any input is buffered, so a ShortBufferException leaves the
			// buffered bytes as they were.
			if ((outBytes.length-outOfs)<transform.outputSize(bufferedBytes+inLen, true))  {
				throw new ShortBufferException();
			}
			System.arraycopy(inBytes, inOfs, buffer, bufferedBytes, inLen);
			bufferedBytes+=inLen;
		} else if ((outBytes.length-outOfs)<transform.outputSize(bufferedBytes, true)) {
			throw new ShortBufferException();
		}
		try {
			int ofs=transform.transform(buffer, 0, bufferedBytes, outBytes, outOfs, true);
			transform.init(initMode, params, getRandom());
			bufferedBytes=0;
			return ofs;
		} catch (RuntimeException e) {
			bufferedBytes-=inLen;
			throw new BadPaddingException(e.getMessage());
		}
	}
    
    /**
     * Returns the space left in the processing buffer. The buffer holds the input
     * until the transform is run on doFinal.
     */    
    protected final int engineGetBlockSize() {
		// Before init there is no buffer, so 0 is reported.
		if (buffer==null)
			return 0;
		// Reports the remaining buffer space, not a fixed block size. For example, a 100-byte
		// buffer holding 30 bytes gives 70.
		return  buffer.length-bufferedBytes;
	}

    /**
     * Returns the chaining initialization vector for this transform.
     */    
    protected final byte[] engineGetIV() {
		return null;
	}

    /**
     * Returns the modulus length in bits for the specified key.
     */    
    protected final int engineGetKeySize(Key key) throws InvalidKeyException {
		// The key is first converted to the library's own RSA types. Private and public keys alike
		// report their modulus bit length.
		key=RSAKeyFactorySpi.convertKey(key, true);
		if (key instanceof RSAPrivateKey) {
			return ((RSAPrivateKey)key).n().bitLength();
		}
		if (key instanceof RSAPublicKey) {
			return ((RSAPublicKey)key).n().bitLength();
		}
		throw new InvalidKeyException("Invalid key.");
	}

    /**
     * Implements this method to return the output size given a specified input size.
     */    
    protected final int engineGetOutputSize(int inLen) {
		// Passes the non-final flag, unlike the size check in the output-array doFinal.
		return transform.outputSize(inLen, false);
	}

    /**
     * Adapts <code>java.security.AlgorithmParameters</code>.
     */    
    protected final AlgorithmParameters engineGetParameters() {
		return null;
	}

    /**
     * Initializes this cipher.
     */    
    protected final void engineInit(int transformationMode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		key=RSAKeyFactorySpi.convertKey(key, true);
		// The spec argument is never read, and a null random is kept, leaving getRandom to supply
		// one.
		this.random=random;
		initCipher(transformationMode, key);
	}

	private void initCipher(int transformationMode, Key key) throws InvalidKeyException {
		// opMode is inherited from GenericCipher and keeps the caller's original value.
		this.opMode=transformationMode;
		this.opMode2=transformationMode;
		// modes 3 and 4 map onto encrypt (1) and decrypt (2)
		if (opMode2==WRAP) 
			opMode2=ENCRYPT;
		else if (opMode2==UNWRAP)
			opMode2=DECRYPT;
		initMode=(opMode2==ENCRYPT)?CryptoTransform.ENCRYPT:CryptoTransform.DECRYPT;
		// The default options carry the OAEP hash name and "MGF1"; the PKCS1 branches below replace
		// them with a single Boolean.
		params[2]=new Object[] {(mode.equals("ECB") || mode.equalsIgnoreCase("PKCS1")) ? "SHA-1" : mode, "MGF1"};
		// For PKCS1, the Boolean is TRUE for private-key decode and public-key encode, and FALSE
		// for private-key encode and public-key decode. Any padding other than PKCS1 or OAEP, such
		// as NOPADDING, selects RawExpRsa.
		if (key instanceof RSAPrivateKey) {
			if (opMode2==DECRYPT) {
				if (padding.equalsIgnoreCase("PKCS1")) {
					params[1]="EME-PKCS1-v1_5-Decode";
					params[2]=new Object[] { Boolean.TRUE };
				}
				else if (padding.equalsIgnoreCase("OAEP"))
					params[1]="EME-OAEP-Decode";
				else
					params[1]="RawExpRsa";
			} else {
				if (padding.equalsIgnoreCase("PKCS1")) {
					params[1]="EME-PKCS1-v1_5-Encode";
					params[2]=new Object[] { Boolean.FALSE };
				}
				else if (padding.equalsIgnoreCase("OAEP"))
					params[1]="EME-OAEP-Encode";
				else
					params[1]="RawExpRsa";
			}
			params[0]=key;
		}
		else if (key instanceof RSAPublicKey) {
			if (opMode2==ENCRYPT) { 
				if (padding.equalsIgnoreCase("PKCS1")) {
					params[1]="EME-PKCS1-v1_5-Encode";
					params[2]=new Object[] { Boolean.TRUE };
				}
				else if (padding.equalsIgnoreCase("OAEP"))
					params[1]="EME-OAEP-Encode";
				else
					params[1]="RawExpRsa";
			} else {
				if (padding.equalsIgnoreCase("PKCS1")) {
					params[1]="EME-PKCS1-v1_5-Decode";
					params[2]=new Object[] { Boolean.FALSE };
				}
				else if (padding.equalsIgnoreCase("OAEP"))
					params[1]="EME-OAEP-Decode";
				else
					params[1]="RawExpRsa";
			}
			params[0]=key;
		}
		// Transform failures during init surface as InvalidKeyException.
		try {
			transform.init(initMode, params, getRandom());
		} catch (RuntimeException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		// An input size of zero or less means no data fits, so init is rejected. Otherwise a new
		// empty buffer discards any input left from an earlier operation.
		int size=transform.inputSize();
		if (size<=0)
			throw new InvalidKeyException("key too small");
		buffer=new byte[size];
		bufferedBytes=0;
	}
    
    /**
     * Adapts <code>java.security.AlgorithmParameters</code>.
     */    
    protected final void engineInit(int transformationMode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The AlgorithmParameters argument is ignored.
		engineInit(transformationMode, key, random);
	}

    /**
     * Initializes this cipher.
     */    
    protected final void engineInit(int transformationMode, Key key, SecureRandom random)
		throws InvalidKeyException {
		try {
			engineInit(transformationMode, key, (AlgorithmParameterSpec)null, random);
		} catch(InvalidAlgorithmParameterException iape) {
			// The spec overload declares InvalidAlgorithmParameterException, which this signature
			// cannot throw, so it is rethrown unchecked.
			throw new IllegalArgumentException(iape.getMessage());
		}
	}

    /**
     * Sets the Cipher mode to the given cipher <code>String mode</code>.
     */    
    protected final void engineSetMode(String mod)
		throws NoSuchAlgorithmException {
		if (!mod.equalsIgnoreCase("PKCS1") && !mod.equalsIgnoreCase("ECB") &&
			!mod.equalsIgnoreCase("MD2") &&
			!mod.equalsIgnoreCase("MD5") && 
			!mod.equalsIgnoreCase("SHA-1") && !mod.equalsIgnoreCase("SHA1") && 
			!mod.equalsIgnoreCase("SHA-224") && !mod.equalsIgnoreCase("SHA224") && 
			!mod.equalsIgnoreCase("SHA-256") && !mod.equalsIgnoreCase("SHA256") && 
			!mod.equalsIgnoreCase("SHA-384") && !mod.equalsIgnoreCase("SHA384") && 
			!mod.equalsIgnoreCase("SHA-512") && !mod.equalsIgnoreCase("SHA512") && 
			!mod.equalsIgnoreCase("RAW") )

			throw new NoSuchAlgorithmException("mode not supported: "+mod);
		// Only ECB and SHA1 are normalized. Other accepted names are stored with the caller's
		// spelling and case.
		if (mod.equalsIgnoreCase("ECB"))
			mod="PKCS1";
		if (mod.equalsIgnoreCase("SHA1"))
			mod="SHA-1";
		mode=mod;
	}

    /**
     * Sets the Cipher padding to the given <code>String padding</code>.
     */    
    protected final void engineSetPadding(String pad)
		throws NoSuchPaddingException {
		if (!pad.equalsIgnoreCase("PKCS1") && !pad.equalsIgnoreCase("PKCS1Padding") && 
			!pad.equalsIgnoreCase("OAEP") && !pad.equalsIgnoreCase("NOPADDING"))
			throw new NoSuchPaddingException("padding not supported: "+pad);
		// PKCS1Padding and PKCS1 end up the same. NOPADDING is stored as given and later selects
		// RawExpRsa.
		if (pad.equalsIgnoreCase("PKCS1Padding"))
			pad="PKCS1";
		padding=pad;
	}

    /**
     * Continues the current cipher operation.
     */    
    protected final byte[] engineUpdate(byte inBytes[], int inOfs, int inLen) {
		checkInitialized();
		// Null input, a non-positive length, or a range past the array end is silently ignored.
		// Update never produces output, so it always returns null.
		if ((inLen<=0) || (inBytes==null) || ((inBytes.length-inOfs)<inLen))
			return null;
		if (inLen>(buffer.length-bufferedBytes))
			throw new IllegalArgumentException("too big.");
		System.arraycopy(inBytes, inOfs, buffer, bufferedBytes, inLen);
		bufferedBytes+=inLen;
		return null;
	}

    /**
     * Continues the current cipher operation.
     */    
    protected final int engineUpdate(byte inBytes[], int inOfs, int inLen, byte outBytes[], int outOfs)
		throws ShortBufferException {
		// Buffers the input and reports 0 bytes written, since output appears only at doFinal.
		engineUpdate(inBytes, inOfs, inLen);
		return 0;
	}
	
	private void checkInitialized() {
		// A transform mode of 0 means initCipher has not run.
		if (transform.getMode()==CryptoTransform.UNINIT)
			throw new IllegalStateException("not initialized.");
	}
}
