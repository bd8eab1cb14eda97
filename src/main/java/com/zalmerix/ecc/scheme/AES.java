package com.zalmerix.ecc.scheme;

import java.io.Serializable;
import java.util.Random;

/**
 * This class provides implementation of AES encryption/decryption modes ECB,
 * CBC, CFB, OFB, CTR
 * 
 * This is the implementation of AES modes
 * 
 */

public final class AES extends CryptoTransform implements Serializable {

	private static final long serialVersionUID = -2742470944451612849L;

	private static final String CFB = "CFB128";

	private static final String OFB = "OFB128";

	private static final String CTR = "CTR";

	private final int modeEcbValue = 1;

	private final int modeCbcValue = 2;

	private final int modeCfbValue = 3;

	private final int modeOfbValue = 4;

	private final int modeCtrValue = 7;

	/**
	 * The int corresponding to the mode passed in
	 */
	private int mode2;

	/**
	 * The int corresponding to the key length passed in
	 */
	private int keyBits;

	/**
	 * The number of times the block should be transformed based upon the key
	 * length. This is calculated in the init method.
	 * 
	 */
	private int rounds;

	/**
	 * The size in bits of the counter section in CTR mode. This variable is
	 * set in the init() method and consumed in the incrementCounter method
	 */
	private int counterBits;

	/**
	 * The round keys. This is just a working area.
	 */
	private int[] roundKeys = new int[60];

	/**
	 * Chaining block required for some cipher modes.
	 */
	private int[] chainBlock = new int[4];

	/**
	 * Working block instance. This is just a working area.
	 */
	private int[] workBlock = new int[4];

	/**
	 * Used to save last block as CBC mode required for decryption.
	 * 
	 */
	private int[] savedCipherBlock = new int[4];

	/**
	 * Keystream block used when decrypting in OFB and CTR mode.
	 * 
	 */
	private byte[] scratchBlock = new byte[16];

	/**
	 * Keystream block which is kind of result of AES encryption role. XOR it
	 * with data to do encryption in OFB and CTR mode.
	 * 
	 */
	private byte[] keyStreamBlock = new byte[16];

	/**
	 * Raw key. Holds up to 256 bits.
	 * 
	 */
	private byte[] keyBytes = new byte[32];

	/**
	 * Round constants. Used in key scheduling part.
	 * 
	 */
	static final int[] roundConstants = { 0x01000000, 0x02000000, 0x04000000,
			0x08000000, 0x10000000, 0x20000000, 0x40000000, 0x80000000,
			0x1B000000, 0x36000000 };

	/** Boolean flag whether currently active instance performs the bugfix. */
	private boolean ctrSignBugActive;

	/**
	 * System property key to enable global CTR sign bug workaround.
	 * 
	 * <p>
	 * When the workaround is enabled and an increment of the counter changes
	 * the first byte of the counter section from 0x7F to 0x80, that byte is
	 * set to 0x00 and, for counter sections longer than one byte, the
	 * following byte is set to 0x80.
	 * 
	 * @see #setThreadCTRSignChangeBugEnabled(java.lang.Boolean)
	 * @see #setCTRSignChangeBugEnabled(boolean)
	 */
	public static final String CTR_SIGN_CHANGE_BUG_ENABLED_PROPERTY_NAME =
			"com.zalmerix.ecc.scheme.aes.ctrSignChangeBugEnabled";

	/** Global state of CTR sign bug workaround. */
	private static boolean globalCtrSignChangeBug = Boolean
			.getBoolean(CTR_SIGN_CHANGE_BUG_ENABLED_PROPERTY_NAME);

	/** Thread local state of CTR sign bug workaround.
	 * <p><code>null</code> means globalCtrSignChangeBug. */
	private static ThreadLocal threadCtrSignChangeBug
	= new ThreadLocal();

	/**
	 * Generate uninitialized instance.
	 */
	public AES() {
		super("AES");
	}

	public void reset() {
		super.reset();
		mode2 = 0;
		keyBits = 0;
	}

	public void init(int mode, Object[] params, Random random)
			throws IllegalArgumentException {
		if (mode != ENCRYPT && mode != DECRYPT) {
			throw new IllegalArgumentException("Wrong mode.");
		}
		reset();
		super.init(mode, params, random);
		ctrSignBugActive = resolveCtrSignBug();
		try {
			String modeString = (String) params[0];

			if (modeString.equals("ECB")) {
				mode2 = 1;
			} else if (modeString.equals("CBC")) {
				mode2 = 2;
			} else if (modeString.equals(CFB) || modeString.equals("CFB")) {
				mode2 = 3;
			} else if (modeString.equals(OFB) || modeString.equals("OFB")) {
				mode2 = 4;
			} else if (modeString.equals(CTR)) {
				mode2 = 7;
			} else {
				reset();
				throw new IllegalArgumentException("Wrong cipher mode.");
			}
			Integer modeLength = (Integer) params[1];
			if ((mode2 != 7) && modeLength.intValue() != 128) {
				reset();
				throw new IllegalArgumentException("Bad Block Length.");
			}
			if ((mode2 == 7)) {
				 
				this.counterBits = modeLength; // holds value between 
											   // 0 to 128 should be a multiple of 8
											  
				if (counterBits == 0 || counterBits > 128
						|| counterBits % 8 != 0) {
					throw new IllegalArgumentException("Bad Counter Bit set");
				}
			}
			byte[] iv = null;
			if (params.length >= 4 && params[3] != null) {
				iv = (byte[]) params[3];
			}
			if (iv == null && mode2 != 1) {
				reset();
				throw new IllegalArgumentException("Need IV.");
			}
			if (iv != null) {
				if (iv.length != 16) {
					reset();
					throw new IllegalArgumentException("Bad IV length.");
				}
			}
			if (mode2 != 1) {
				for (int i = 0; i < 4; i++) {
					chainBlock[i] = readWord(iv, i * 4);
				}
			}
			byte[] key = (byte[]) params[2];
			if (key.length == 16) {
				keyBits = 128;
				rounds = 10;
			} else if (key.length == 24) {
				keyBits = 192;
				rounds = 12;
			} else if (key.length == 32) {
				keyBits = 256;
				rounds = 14;
			} else {
				throw new IllegalArgumentException("Bad key length.");
			}
			System.arraycopy(key, 0, keyBytes, 0, key.length);

		} catch (IllegalArgumentException iae) {
			reset();
			throw iae;
		}

		catch (NullPointerException ne) {
			reset();
			throw new IllegalArgumentException("Invalid Parameters.");
		}

		catch (ClassCastException ce) {
			reset();
			throw new IllegalArgumentException("Invalid Parameters.");
		} catch (ArrayIndexOutOfBoundsException ae) {
			reset();
			throw new IllegalArgumentException("Invalid Parameters.");
		}

		if (mode == ENCRYPT || mode2 == 3 || mode2 == 4 || mode2 == 7) {
			expandKey(keyBytes);
		} else {
			prepareDecryptKeys(keyBytes);
		}
	}

	public int inputSize() {
		return 16;
	}

	public int outputSize(int inputLength, boolean incComplete) {
		if ((inputLength % inputSize() != 0) && (mode2 != 7)) { // no padding is
																// needed in CTR
																// mode,last
																// block will
																// simply be
																// xored with
																// part of the
																// keystream
			return 0;
		}
		return inputLength;
	}

	public int transform(byte[] in, int inOff, int inLen, byte[] out,
			int outOff, boolean last) throws IllegalArgumentException,
			IllegalStateException {
		if (mode != ENCRYPT && mode != DECRYPT) {
			throw new IllegalStateException("Not initialized.");
		}
		if (mode2 != 7) {
			if (inLen % inputSize() != 0) {
				throw new IllegalArgumentException("Wrong block size.");
			}
		} else {
			if (inLen % inputSize() != 0 && !last) {
				throw new IllegalArgumentException("block size too small");
			}
		}
		if (inLen < 0) {
			throw new IllegalArgumentException("Length must be >= 0.");
		}
		if (inLen > 0) {
			if (in == null || inLen + inOff > in.length || inOff < 0) {
				throw new IllegalArgumentException("Invalid Argument");
			}
			if (out == null || inLen + outOff > out.length || outOff < 0) {
				throw new IllegalArgumentException("Invalid Argument");
			}

			if (mode == ENCRYPT) {
				encryptBlocks(in, inOff, inLen, out, outOff);
			} else {
				decryptBlocks(in, inOff, inLen, out, outOff);
			}
		}
		if (last) {
			reset();
		}

		return inLen;
	}

	private void incrementCounter(byte[] ivory) {
		int ctrSectionLength = counterBits >> 3;
		int ctrSignIndex = ivory.length - ctrSectionLength;
		byte oldSignByte = ivory[ctrSignIndex];
		for (int i = (ivory.length - 1), count = 0; count < ctrSectionLength
				&& i >= 0; count++) {
			if (++ivory[i--] != 0x00)
				break;
		}

		// See constant #CTR_SIGN_CHANGE_BUG_ENABLED_PROPERTY_NAME for some
		// details on this workaround.
		if (ctrSignBugActive &&
				oldSignByte == 0x7F && ivory[ctrSignIndex] == (byte) 0x80) {
			ivory[ctrSignIndex] = 0x00;
			if (ctrSectionLength > 1) {
				ivory[ctrSignIndex + 1] = (byte)0x80;
			}
		}
	}

	/**
	 * Perform encryption of whole blocks; in CTR mode the last block may be
	 * partial.
	 * 
	 * @param in
	 *            Buffer with data to encrypt.
	 * @param inPtr
	 *            Offset into the input buffer.
	 * @param inLen
	 *            Number of bytes to encrypt.
	 * @param outBuf
	 *            Buffer receiving the encryption result.
	 * @param outPtr
	 *            Offset into the output buffer.
	 */
	private void encryptBlocks(byte[] in, int inPtr, int inLen,
			byte[] outBuf, int outPtr) {
		byte[] temp=  new byte[16];
		int numBlocks = inLen >> 4;
		int remBytes = inLen % inputSize();
		int remBytesHolder=temp.length;
		if((mode2==7) && remBytes>0){
			numBlocks++;
		}
		while (numBlocks-- != 0) {
			if (mode2 == 4 || mode2 == 3 || mode2 == 7) {
				workBlock[0] = chainBlock[0];
				workBlock[1] = chainBlock[1];
				workBlock[2] = chainBlock[2];
				workBlock[3] = chainBlock[3];
			} else {
				workBlock[0] = readWord(in, inPtr);
				workBlock[1] = readWord(in, inPtr + 4);
				workBlock[2] = readWord(in, inPtr + 8);
				workBlock[3] = readWord(in, inPtr + 12);

				if (mode2 == 2) {
					workBlock[0] ^= chainBlock[0];
					workBlock[1] ^= chainBlock[1];
					workBlock[2] ^= chainBlock[2];
					workBlock[3] ^= chainBlock[3];
				}
			}
			encryptBlock();
			if (mode2 == 4 || mode2 == 3 || mode2 == 7) {
				if (mode2 == 7) {
					/** incrementCounter works on a byte array, hence we 
					*first write to an array then copy it to chainBlock
					*/
					writeWord(chainBlock[0], temp, 0);
					writeWord(chainBlock[1], temp, 4);
					writeWord(chainBlock[2], temp, 8);
					writeWord(chainBlock[3], temp, 12);
					incrementCounter(temp);
					chainBlock[0] = readWord(temp, 0);
					chainBlock[1] = readWord(temp, 4);
					chainBlock[2] = readWord(temp, 8);
					chainBlock[3] = readWord(temp, 12);

				} else {
					chainBlock[0] = workBlock[0];
					chainBlock[1] = workBlock[1];
					chainBlock[2] = workBlock[2];
					chainBlock[3] = workBlock[3];
				}
				if (mode2 == 3) {
					workBlock[0] = readWord(in, inPtr);
					workBlock[1] = readWord(in, inPtr + 4);
					workBlock[2] = readWord(in, inPtr + 8);
					workBlock[3] = readWord(in, inPtr + 12);

					chainBlock[0] ^= workBlock[0];
					chainBlock[1] ^= workBlock[1];
					chainBlock[2] ^= workBlock[2];
					chainBlock[3] ^= workBlock[3];
					writeWord(chainBlock[0], outBuf, outPtr);
					writeWord(chainBlock[1], outBuf, outPtr + 4);
					writeWord(chainBlock[2], outBuf, outPtr + 8);
					writeWord(chainBlock[3], outBuf, outPtr + 12);
				} else {
					writeWord(workBlock[0], keyStreamBlock, 0);
					writeWord(workBlock[1], keyStreamBlock, 4);
					writeWord(workBlock[2], keyStreamBlock, 8);
					writeWord(workBlock[3], keyStreamBlock, 12);
					if (numBlocks == 0 && remBytes > 0 && mode2 == 7) {
						remBytesHolder = remBytes;
					}
					for (int i = 0; i < remBytesHolder; i++) {
						outBuf[outPtr + i] = (byte) (in[inPtr + i] ^ keyStreamBlock[i]);
					} 
				}
			} else {
				if (mode2 == 2) {
					chainBlock[0] = workBlock[0];
					chainBlock[1] = workBlock[1];
					chainBlock[2] = workBlock[2];
					chainBlock[3] = workBlock[3];
				}
				writeWord(workBlock[0], outBuf, outPtr);
				writeWord(workBlock[1], outBuf, outPtr + 4);
				writeWord(workBlock[2], outBuf, outPtr + 8);
				writeWord(workBlock[3], outBuf, outPtr + 12);
			}
			inPtr += 16;
			outPtr += 16;
		}
	}

	/**
	 * Perform decryption of whole blocks; in CTR mode the last block may be
	 * partial.
	 * 
	 * Input parameters aren't checked. Check it outside.
	 * 
	 * @param inBuf
	 *            Buffer with data to decrypt.
	 * @param inPtr
	 *            Offset into the input buffer.
	 * @param inLen
	 *            Number of bytes to decrypt.
	 * @param outBuf
	 *            Buffer receiving the decryption result.
	 * @param outptr
	 *            Offset into the output buffer.
	 */
	private void decryptBlocks(byte[] inBuf, int inPtr, int inLen,
			byte[] outBuf, int outptr) {
		int numBlocks = inLen >> 4;
		int remBytes = inLen % inputSize();
		byte[] temp=  new byte[16];
		int remBytesHolder= temp.length;
		if((mode2==7) && remBytes>0){
			numBlocks++;
		}
		while (numBlocks-- != 0) {
			
			if (mode2 == 4 || mode2 == 3 || mode2 == 7) {
				workBlock[0] = chainBlock[0];
				workBlock[1] = chainBlock[1];
				workBlock[2] = chainBlock[2];
				workBlock[3] = chainBlock[3];
				encryptBlock();
			} else {
				workBlock[0] = readWord(inBuf, inPtr);
				workBlock[1] = readWord(inBuf, inPtr + 4);
				workBlock[2] = readWord(inBuf, inPtr + 8);
				workBlock[3] = readWord(inBuf, inPtr + 12);
				if (mode2 == 2) {
					savedCipherBlock[0] = workBlock[0];
					savedCipherBlock[1] = workBlock[1];
					savedCipherBlock[2] = workBlock[2];
					savedCipherBlock[3] = workBlock[3];
				}
				decryptBlock();

			}
			if (mode2 == 4 || mode2 == 7) {
				if (mode2 == 7) {
					/** incrementCounter works on a byte array, hence we 
					*first write to an array then copy it to chainBlock
					*/
					writeWord(chainBlock[0], temp, 0);
					writeWord(chainBlock[1], temp, 4);
					writeWord(chainBlock[2], temp, 8);
					writeWord(chainBlock[3], temp, 12);
					incrementCounter(temp);
					chainBlock[0] = readWord(temp, 0);
					chainBlock[1] = readWord(temp, 4);
					chainBlock[2] = readWord(temp, 8);
					chainBlock[3] = readWord(temp, 12);
				} else {
					chainBlock[0] = workBlock[0];
					chainBlock[1] = workBlock[1];
					chainBlock[2] = workBlock[2];
					chainBlock[3] = workBlock[3]; 
				}
				writeWord(workBlock[0], scratchBlock, 0);
				writeWord(workBlock[1], scratchBlock, 4);
				writeWord(workBlock[2], scratchBlock, 8);
				writeWord(workBlock[3], scratchBlock, 12);
				if (numBlocks == 0 && remBytes > 0 && mode2 == 7) {
					remBytesHolder = remBytes;
				}

				for (int i = 0; i < remBytesHolder; i++) {
					outBuf[outptr + i] = (byte) (inBuf[inPtr + i] ^ scratchBlock[i]);
				} 
			} else {
				if (mode2 != 1) { // not ECB
					if (mode2 == 3) { // CFB
						chainBlock[0] = readWord(inBuf, inPtr);
						chainBlock[1] = readWord(inBuf, inPtr + 4);
						chainBlock[2] = readWord(inBuf, inPtr + 8);
						chainBlock[3] = readWord(inBuf, inPtr + 12);
					}
					workBlock[0] ^= chainBlock[0];
					workBlock[1] ^= chainBlock[1];
					workBlock[2] ^= chainBlock[2];
					workBlock[3] ^= chainBlock[3];
					if (mode2 == 2) { // CBC
						chainBlock[0] = savedCipherBlock[0];
						chainBlock[1] = savedCipherBlock[1];
						chainBlock[2] = savedCipherBlock[2];
						chainBlock[3] = savedCipherBlock[3];
					}
				}

				writeWord(workBlock[0], outBuf, outptr);
				writeWord(workBlock[1], outBuf, outptr + 4);
				writeWord(workBlock[2], outBuf, outptr + 8);
				writeWord(workBlock[3], outBuf, outptr + 12);
			}

			inPtr += 16;
			outptr += 16;
		}
	}

	/**
	 * Read word from given buffer. It stored in big endian form.
	 * 
	 * 
	 * @param buffer
	 *            Buffer to read from.
	 * @param ptr
	 *            Pointer to buffer to read.
	 * @return Readed word.
	 */
	private int readWord(byte[] buffer, int ptr) {
		return (buffer[ptr++] & 0xFF) << 24 | (buffer[ptr++] & 0xFF) << 16
				| (buffer[ptr++] & 0xFF) << 8 | (buffer[ptr] & 0xFF);

	}

	/**
	 * Write word to given buffer. It is stored in big endian form.
	 * 
	 * 
	 * @param value
	 *            Value to write.
	 * @param buffer
	 *            Buffer to recive value.
	 * @param ptr
	 *            Pointer to buffer.
	 */
	private void writeWord(final int value, byte[] buffer, int ptr) {
		buffer[ptr++] = (byte) (value >>> 24);
		buffer[ptr++] = (byte) (value >>> 16);
		buffer[ptr++] = (byte) (value >>> 8);
		buffer[ptr++] = (byte) (value);
	}

	/**
	 * Prepare keys for decryption mostly reverse obtained key.
	 * 
	 * 
	 * @param key
	 *            Key to process.
	 */
	private void prepareDecryptKeys(byte[] key) {
		expandKey(key);
		// swap subkeys
		int rndCipher = 4 * rounds;
		for (int i = 0, j = rndCipher; i < j; i += 4, j -= 4) {
			int v = roundKeys[i];
			roundKeys[i] = roundKeys[j];
			roundKeys[j] = v;
			v = roundKeys[i + 1];
			roundKeys[i + 1] = roundKeys[j + 1];
			roundKeys[j + 1] = v;
			v = roundKeys[i + 2];
			roundKeys[i + 2] = roundKeys[j + 2];
			roundKeys[j + 2] = v;
			v = roundKeys[i + 3];
			roundKeys[i + 3] = roundKeys[j + 3];
			roundKeys[j + 3] = v;
		}
		//
		// Transform all subkeys, except first and last.
		//
		int p = 4;
		for (int i = 0; i < rounds - 1; i++) {
			int ke;
			for (int kj = 0; kj < 4; kj++) {
				ke = roundKeys[p];
				int v = 
						(AESUtil.decTable0[AESUtil.sBoxWords[ke >>> 24] & 0xFF]);
				v ^= 
						(AESUtil.decTable1[AESUtil.sBoxWords[(ke >>> 16) & 0xFF] & 0xFF]);
				v ^= 
						(AESUtil.decTable2[AESUtil.sBoxWords[(ke >>> 8) & 0xFF] & 0xFF]);
				v ^= 
						(AESUtil.decTable3[AESUtil.sBoxWords[ke & 0xFF] & 0xFF]);
				roundKeys[p] = v;
				p++;
			}
		}
	}

	/**
	 * Perform key expansion role as in reference text.
	 * 
	 * 
	 * @param key
	 *            Key to process.
	 */
	private void expandKey(byte[] key) {
		//
		// Read key
		//
		int keyId = 0;
		int numKeys = 0;
		int v1 = readWord(key, 0);
		int v2 = readWord(key, 4);
		int v3 = readWord(key, 8);
		int v4 = readWord(key, 12);
		roundKeys[0] = v1;
		roundKeys[1] = v2;
		roundKeys[2] = v3;
		roundKeys[3] = v4;
		//
		// Key schedule
		//
		switch (keyBits) {
		case 128:
			do {
				int v = roundKeys[keyId + 3];
				v1 = (roundKeys[keyId]
						^ (AESUtil.sBoxWords[(v >>> 16) & 0xFF] & 0xFF000000)
						^ (AESUtil.sBoxWords[(v >>> 8) & 0xFF] & 0x00FF0000)
						^ (AESUtil.sBoxWords[v & 0xFF] & 0x0000FF00)
						^ (AESUtil.sBoxWords[v >>> 24] & 0x000000FF) ^ roundConstants[numKeys]);
				roundKeys[keyId + 4] = v1;
				roundKeys[keyId + 5] = v2 = v1 ^ roundKeys[keyId + 1];
				roundKeys[keyId + 6] = v3 = v2 ^ roundKeys[keyId + 2];
				roundKeys[keyId + 7] = v4 = v3 ^ roundKeys[keyId + 3];
				keyId += 4;
			} while (++numKeys != 10);
			break;

		case 192:
			v1 = readWord(key, 16);
			v2 = readWord(key, 20);
			roundKeys[4] = v1;
			roundKeys[5] = v2;
			do {
				int v = roundKeys[keyId + 5];
				v3 = (roundKeys[keyId]
						^ (AESUtil.sBoxWords[(v >>> 16) & 0xFF] & 0xFF000000)
						^ (AESUtil.sBoxWords[(v >>> 8) & 0xFF] & 0x00FF0000)
						^ (AESUtil.sBoxWords[v & 0xFF] & 0x0000FF00)
						^ (AESUtil.sBoxWords[v >>> 24] & 0x000000FF) ^ roundConstants[numKeys]);
				roundKeys[keyId + 6] = v3;
				roundKeys[keyId + 7] = v4 = v3 ^ roundKeys[keyId + 1];
				roundKeys[keyId + 8] = v1 = v4 ^ roundKeys[keyId + 2];
				roundKeys[keyId + 9] = v2 = v1 ^ roundKeys[keyId + 3];
				if (++numKeys == 8) {
					break;
				}
				roundKeys[keyId + 10] = v3 = v2 ^ roundKeys[keyId + 4];
				roundKeys[keyId + 11] = v4 = v3 ^ roundKeys[keyId + 5];
				keyId += 6;
			} while (true);
			break;

		case 256:
			v1 = readWord(key, 16);
			v2 = readWord(key, 20);
			v3 = readWord(key, 24);
			v4 = readWord(key, 28);
			roundKeys[4] = v1;
			roundKeys[5] = v2;
			roundKeys[6] = v3;
			roundKeys[7] = v4;
			do {
				int v = roundKeys[keyId + 7];
				v1 = (roundKeys[keyId]
						^ (AESUtil.sBoxWords[(v >>> 16) & 0xFF] & 0xFF000000)
						^ (AESUtil.sBoxWords[(v >>> 8) & 0xFF] & 0x00FF0000)
						^ (AESUtil.sBoxWords[v & 0xFF] & 0x0000FF00)
						^ (AESUtil.sBoxWords[v >>> 24] & 0x000000FF) ^ roundConstants[numKeys]);
				roundKeys[keyId + 8] = v1;
				roundKeys[keyId + 9] = v2 = v1 ^ roundKeys[keyId + 1];
				roundKeys[keyId + 10] = v3 = v2 ^ roundKeys[keyId + 2];
				roundKeys[keyId + 11] = v4 = v3 ^ roundKeys[keyId + 3];
				if (++numKeys == 7) {
					break;
				}
				v = roundKeys[keyId + 11];
				v1 = (roundKeys[keyId + 4]
						^ (AESUtil.sBoxWords[v >>> 24] & 0xFF000000)
						^ (AESUtil.sBoxWords[(v >>> 16) & 0xFF] & 0x00FF0000)
						^ (AESUtil.sBoxWords[(v >>> 8) & 0xFF] & 0x0000FF00) ^ (AESUtil.sBoxWords[v & 0xFF] & 0x000000FF));
				roundKeys[keyId + 12] = v1;
				roundKeys[keyId + 13] = v2 = v1 ^ roundKeys[keyId + 5];
				roundKeys[keyId + 14] = v3 = v2 ^ roundKeys[keyId + 6];
				roundKeys[keyId + 15] = v4 = v3 ^ roundKeys[keyId + 7];
				keyId += 8;
			} while (true);
			break;

		default:
			throw new IllegalArgumentException("Bad key length.");
		}
	}

	/**
	 * Decrypt single block. You know chainBlock should be updated after.
	 * 
	 */
	private void decryptBlock() {
		int numKeys = rounds >> 1;
		int keyId = 0;
		int v0 = workBlock[0] ^ roundKeys[0];
		int v1 = workBlock[1] ^ roundKeys[1];
		int v2 = workBlock[2] ^ roundKeys[2];
		int v3 = workBlock[3] ^ roundKeys[3];
		int v0n;
		int v1n;
		int v2n;
		int v3n;
		do {
			v0n = AESUtil.decTable0[v0 >>> 24]
					^ 
					AESUtil.decTable1[(v3 >>> 16) & 0xFF]
					^ 
					AESUtil.decTable2[(v2 >>> 8) & 0xFF]
					^ 
					AESUtil.decTable3[v1 & 0xFF] ^ 
					roundKeys[keyId + 4];
			v1n = AESUtil.decTable0[v1 >>> 24]
					^ 
					AESUtil.decTable1[(v0 >>> 16) & 0xFF]
					^ 
					AESUtil.decTable2[(v3 >>> 8) & 0xFF]
					^ 
					AESUtil.decTable3[v2 & 0xFF] ^ 
					roundKeys[keyId + 5];

			v2n = AESUtil.decTable0[v2 >>> 24]
					^ 
					AESUtil.decTable1[(v1 >>> 16) & 0xFF]
					^ 
					AESUtil.decTable2[(v0 >>> 8) & 0xFF]
					^ 
					AESUtil.decTable3[v3 & 0xFF] ^ 
					roundKeys[keyId + 6];
			v3n = AESUtil.decTable0[v3 >>> 24]
					^ 
					AESUtil.decTable1[(v2 >>> 16) & 0xFF]
					^ 
					AESUtil.decTable2[(v1 >>> 8) & 0xFF]
					^ 
					AESUtil.decTable3[v0 & 0xFF] ^ 
					roundKeys[keyId + 7];
			keyId += 8;
			if (--numKeys == 0) {
				break;
			}

			v0 = AESUtil.decTable0[v0n >>> 24]
					^ 
					AESUtil.decTable1[(v3n >>> 16) & 0xFF]
					^ 
					AESUtil.decTable2[(v2n >>> 8) & 0xFF]
					^ 
					AESUtil.decTable3[v1n & 0xFF] ^ 
					roundKeys[keyId];
			v1 = AESUtil.decTable0[v1n >>> 24]
					^ 
					AESUtil.decTable1[(v0n >>> 16) & 0xFF]
					^ 
					AESUtil.decTable2[(v3n >>> 8) & 0xFF]
					^ 
					AESUtil.decTable3[v2n & 0xFF] ^ 
					roundKeys[keyId + 1];
			v2 = AESUtil.decTable0[v2n >>> 24]
					^ 
					AESUtil.decTable1[(v1n >>> 16) & 0xFF]
					^ 
					AESUtil.decTable2[(v0n >>> 8) & 0xFF]
					^ 
					AESUtil.decTable3[v3n & 0xFF] ^ 
					roundKeys[keyId + 2];
			v3 = AESUtil.decTable0[v3n >>> 24]
					^ 
					AESUtil.decTable1[(v2n >>> 16) & 0xFF]
					^ 
					AESUtil.decTable2[(v1n >>> 8) & 0xFF]
					^ 
					AESUtil.decTable3[v0n & 0xFF] ^ 
					roundKeys[keyId + 3];
		} while (true);
		v0 = 
				AESUtil.invSBoxWords[v0n >>> 24]
						& 
						0xFF000000
						^ 
						AESUtil.invSBoxWords[(v3n >>> 16) & 0xFF]
						& 
				0x00FF0000
				^ 
				AESUtil.invSBoxWords[(v2n >>> 8) & 0xFF]
				& 
				0x0000FF00
				^ 
				AESUtil.invSBoxWords[v1n & 0xFF]
				& 
				0x000000FF;
		int v = 
				roundKeys[keyId];
		v0 ^= v;
		v1 = 
				AESUtil.invSBoxWords[v1n >>> 24]
						& 
						0xFF000000
						^ 
						AESUtil.invSBoxWords[(v0n >>> 16) & 0xFF]
						& 
				0x00FF0000
				^ 
				AESUtil.invSBoxWords[(v3n >>> 8) & 0xFF]
				& 
				0x0000FF00
				^ 
				AESUtil.invSBoxWords[v2n & 0xFF]
				& 
				0x000000FF;
		v = roundKeys[keyId + 1];
		v1 ^= v;
		v2 = 
				AESUtil.invSBoxWords[v2n >>> 24]
						& 
						0xFF000000
						^ 
						AESUtil.invSBoxWords[(v1n >>> 16) & 0xFF]
						& 
				0x00FF0000
				^ 
				AESUtil.invSBoxWords[(v0n >>> 8) & 0xFF]
				& 
				0x0000FF00
				^ 
				AESUtil.invSBoxWords[v3n & 0xFF]
				& 
				0x000000FF;
		v = roundKeys[keyId + 2];
		v2 ^= v;
		v3 = 
				AESUtil.invSBoxWords[v3n >>> 24]
						& 
						0xFF000000
						^ 
						AESUtil.invSBoxWords[(v2n >>> 16) & 0xFF]
						& 
				0x00FF0000
				^ 
				AESUtil.invSBoxWords[(v1n >>> 8) & 0xFF]
				& 
				0x0000FF00
				^ 
				AESUtil.invSBoxWords[v0n & 0xFF]
				& 
				0x000000FF;
		v = roundKeys[keyId + 3];
		v3 ^= v;
		workBlock[0] = v0;
		workBlock[1] = v1;
		workBlock[2] = v2;
		workBlock[3] = v3;

	}

	/**
	 * Encrypt single block. You know chainBlock should be updated after.
	 * 
	 */
	private void encryptBlock() {
		int numKeys = rounds >> 1;
		int keyId = 0;
		int v0 = workBlock[0] ^ roundKeys[0];
		int v1 = workBlock[1] ^ roundKeys[1];
		int v2 = workBlock[2] ^ roundKeys[2];
		int v3 = workBlock[3] ^ roundKeys[3];
		int v0n;
		int v1n;
		int v2n;
		int v3n;
		do {
			v0n = AESUtil.encTable0[v0 >>> 24]
					^ 
					AESUtil.encTable1[(v1 >>> 16) & 0xFF]
					^ 
					AESUtil.encTable2[(v2 >>> 8) & 0xFF]
					^ 
					AESUtil.encTable3[v3 & 0xFF] ^
					roundKeys[keyId + 4];
			v1n = AESUtil.encTable0[v1 >>> 24]
					^ 
					AESUtil.encTable1[(v2 >>> 16) & 0xFF]
					^ 
					AESUtil.encTable2[(v3 >>> 8) & 0xFF]
					^ 
					AESUtil.encTable3[v0 & 0xFF] ^ 
					roundKeys[keyId + 5];
			v2n = AESUtil.encTable0[v2 >>> 24]
					^ 
					AESUtil.encTable1[(v3 >>> 16) & 0xFF]
					^ 
					AESUtil.encTable2[(v0 >>> 8) & 0xFF]
					^ 
					AESUtil.encTable3[v1 & 0xFF] ^ 
					roundKeys[keyId + 6];
			v3n = AESUtil.encTable0[v3 >>> 24]
					^ 
					AESUtil.encTable1[(v0 >>> 16) & 0xFF]
					^ 
					AESUtil.encTable2[(v1 >>> 8) & 0xFF]
					^ 
					AESUtil.encTable3[v2 & 0xFF] ^ 
					roundKeys[keyId + 7];
			keyId += 8;
			if (--numKeys == 0) {
				break;
			}
			v0 = AESUtil.encTable0[v0n >>> 24]
					^ 
					AESUtil.encTable1[(v1n >>> 16) & 0xFF]
					^ 
					AESUtil.encTable2[(v2n >>> 8) & 0xFF]
					^ 
					AESUtil.encTable3[v3n & 0xFF] ^ 
					roundKeys[keyId];
			v1 = AESUtil.encTable0[v1n >>> 24]
					^ 
					AESUtil.encTable1[(v2n >>> 16) & 0xFF]
					^ 
					AESUtil.encTable2[(v3n >>> 8) & 0xFF]
					^ 
					AESUtil.encTable3[v0n & 0xFF] ^ 
					roundKeys[keyId + 1];
			v2 = AESUtil.encTable0[v2n >>> 24]
					^ 
					AESUtil.encTable1[(v3n >>> 16) & 0xFF]
					^ 
					AESUtil.encTable2[(v0n >>> 8) & 0xFF]
					^ 
					AESUtil.encTable3[v1n & 0xFF] ^ 
					roundKeys[keyId + 2];
			v3 = AESUtil.encTable0[v3n >>> 24]
					^ 
					AESUtil.encTable1[(v0n >>> 16) & 0xFF]
					^ 
					AESUtil.encTable2[(v1n >>> 8) & 0xFF]
					^ 
					AESUtil.encTable3[v2n & 0xFF] ^ 
					roundKeys[keyId + 3];
		} while (true);
		v0 = 
				AESUtil.sBoxWords[v0n >>> 24]
						& 
						0xFF000000
						^ 
						AESUtil.sBoxWords[(v1n >>> 16) & 0xFF]
						& 
				0x00FF0000
				^ 
				AESUtil.sBoxWords[(v2n >>> 8) & 0xFF]
				& 
				0x0000FF00
				^ 
				AESUtil.sBoxWords[v3n & 0xFF]
				& 
				0x000000FF;
		int v = 
				roundKeys[keyId];
		v0 ^= v;
		v1 = 
				AESUtil.sBoxWords[v1n >>> 24]
						& 
						0xFF000000
						^ 
						AESUtil.sBoxWords[(v2n >>> 16) & 0xFF]
						& 
				0x00FF0000
				^ 
				AESUtil.sBoxWords[(v3n >>> 8) & 0xFF]
				& 
				0x0000FF00
				^ 
				AESUtil.sBoxWords[v0n & 0xFF]
				& 
				0x000000FF;
		v = roundKeys[keyId + 1];
		v1 ^= v;
		v2 = 
				AESUtil.sBoxWords[v2n >>> 24]
						& 
						0xFF000000
						^ 
						AESUtil.sBoxWords[(v3n >>> 16) & 0xFF]
						& 
				0x00FF0000
				^ 
				AESUtil.sBoxWords[(v0n >>> 8) & 0xFF]
				& 
				0x0000FF00
				^ 
				AESUtil.sBoxWords[v1n & 0xFF]
				& 
				0x000000FF;
		v = roundKeys[keyId + 2];
		v2 ^= v;
		v3 = 
				AESUtil.sBoxWords[v3n >>> 24]
						& 
						0xFF000000
						^ 
						AESUtil.sBoxWords[(v0n >>> 16) & 0xFF]
						& 
				0x00FF0000
				^ 
				AESUtil.sBoxWords[(v1n >>> 8) & 0xFF]
				& 
				0x0000FF00
				^ 
				AESUtil.sBoxWords[v2n & 0xFF]
				& 
				0x000000FF;
		v = roundKeys[keyId + 3];
		v3 ^= v;
		workBlock[0] = v0;
		workBlock[1] = v1;
		workBlock[2] = v2;
		workBlock[3] = v3;

	}

	/*
	 * Serialized form version 2.0 starts with a version marker followed by
	 * the CTR sign bug workaround flag.
	 */
	private void writeObject(java.io.ObjectOutputStream outStream)
			throws java.io.IOException {
		outStream.writeObject(new Double(2.0));
		outStream.writeObject(new Boolean(ctrSignBugActive));
		outStream.writeObject(new Integer(mode2));
		outStream.writeObject(new Integer(keyBits));
		outStream.writeObject(new Integer(rounds));
		outStream.writeObject(new Integer(counterBits));
		outStream.writeObject(roundKeys);
		outStream.writeObject(chainBlock);
		outStream.writeObject(workBlock);
		outStream.writeObject(savedCipherBlock);
		outStream.writeObject(scratchBlock);
		outStream.writeObject(keyStreamBlock);
		outStream.writeObject(keyBytes);
	}

	/*
	 * Reads both the versioned form and the older form without version
	 * marker.
	 */
	private void readObject(java.io.ObjectInputStream inStream)
			throws java.io.IOException, ClassNotFoundException {
		Object obj = inStream.readObject();
		if (obj instanceof Double) {
			if (((Double)obj).doubleValue() != 2.0) {
				throw new java.io.IOException("Unexpected format: " + obj);
			}
			ctrSignBugActive = ((Boolean)inStream.readObject()).booleanValue();
			obj = inStream.readObject();
		} else {
			// Older form without version marker: the workaround flag
			// defaults to true.
			ctrSignBugActive = true;
		}
		mode2 = ((Integer) obj).intValue();
		keyBits = ((Integer) inStream.readObject()).intValue();
		rounds = ((Integer) inStream.readObject()).intValue();
		counterBits = ((Integer) inStream.readObject()).intValue();
		roundKeys = (int[]) inStream.readObject();
		chainBlock = (int[]) inStream.readObject();
		workBlock = (int[]) inStream.readObject();
		savedCipherBlock = (int[]) inStream.readObject();
		scratchBlock = (byte[]) inStream.readObject();
		keyStreamBlock = (byte[]) inStream.readObject();
		keyBytes = (byte[]) inStream.readObject();
	}

	/**
	 * Set CTR update bugfix workaround flag for current thread.
	 * 
	 * @param enabled
	 *            Flag whether a thread should use the CTR update bug
	 *            workaround. Specify <code>null</code> if using global flag
	 *            <code>globalCtrSignChangeBug</code>.
	 *            
	 * @see #CTR_SIGN_CHANGE_BUG_ENABLED_PROPERTY_NAME
	 */
	public static void setThreadCTRSignChangeBugEnabled(Boolean enabled) {
		threadCtrSignChangeBug.set(enabled);
	}

	/**
	 * Set global default for CTR update bugfix workaround flag. This flag is
	 * used by threads which flag is
	 * <code>setThreadCTRSignChangeBugEnabled(null)</code>
	 * or for which no flag is specified.
	 * 
	 * @param enabled
	 *            Flag whether a thread should use the CTR update bug
	 *            workaround.
	 *            
	 * @see #CTR_SIGN_CHANGE_BUG_ENABLED_PROPERTY_NAME
	 */
	public static void setCTRSignChangeBugEnabled(boolean enabled) {
		globalCtrSignChangeBug = enabled;
	}

	/**
	 * Report state of CTR update bugfix workaround flag for current thread.
	 * 
	 * @return State for the current thread. <code>null</code> if the global flag
	 * is used.
	 * 
	 * @see #CTR_SIGN_CHANGE_BUG_ENABLED_PROPERTY_NAME
	 */
	public static Boolean getThreadCTRSignChangeBugEnabled() {
		return (Boolean)threadCtrSignChangeBug.get();
	}

	/**
	 * Report global default for CTR update bugfix workaround flag.
	 * 
	 * @return Global default flag.
	 * 
	 * @see #CTR_SIGN_CHANGE_BUG_ENABLED_PROPERTY_NAME
	 */
	public static boolean getCTRSignChangeBugEnabled() {
		return globalCtrSignChangeBug;
	}

	/**
	 * Resolves the CTR bug configuration for this instance.
	 * 
	 * The thread local value has higher priority than the global flag.
	 * 
	 * @return the effective value of the CTR bug configuration for this
	 *         instance.
	 */
	private static boolean resolveCtrSignBug() {
		Boolean threadCTRSignChangeBugEnabled = getThreadCTRSignChangeBugEnabled();
		if (threadCTRSignChangeBugEnabled != null) {
			return threadCTRSignChangeBugEnabled.booleanValue();
		} else {
			return globalCtrSignChangeBug;
		}
	}
	
}
