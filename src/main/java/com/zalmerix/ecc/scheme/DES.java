package com.zalmerix.ecc.scheme;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES, DESX and triple DES (encrypt-decrypt-encrypt) in the modes ECB, CBC, CFB (CFB64), OFB
 * (OFB64) and CTR, on 8-byte blocks. The block operation on one key is the JDK's own DES or
 * DESede in ECB. DESX whitens DES with its second and third key: C = K3 xor DES_K1(P xor K2).
 * <p>
 * init(3 or 4, params, random), where params holds:
 * <ul>
 * <li>[0] "DES", "DESX" or "TDES", a slash and the mode, for example "TDES/CBC";</li>
 * <li>[1] boolean flags {oddParity, allowWeakKeys} as for DESKeyGen; when allowWeakKeys is
 * false, a weak or semi-weak key is refused (the first key, and for TDES all three);</li>
 * <li>[2] the key: a byte[8] for DES, a byte[3][8] for DESX and TDES;</li>
 * <li>[3] the 8-byte IV, not read in ECB.</li>
 * </ul>
 * The last transform call ends the message and resets the transform.
 */
public final class DES extends CryptoTransform implements Serializable {

	private static final long serialVersionUID = 6216404539213750171L;

	/** 1 ECB, 2 CBC, 3 CFB, 4 OFB, 7 CTR, as in AES. */
	private int mode2;

	/** The JDK's DES or DESede in ECB, one block at a time. */
	private transient Cipher block;

	/** The DESX whitening keys of the direction block runs in; null for DES and TDES. */
	private byte[] preWhitening;
	private byte[] postWhitening;

	/** The IV, then the last cipher block (CBC, CFB), key stream block (OFB) or counter (CTR). */
	private byte[] chainBlock = new byte[8];

	private byte[] workBlock = new byte[8];

	public DES() {
		super("DES");
	}

	public void reset() {
		super.reset();
		mode2 = 0;
		block = null;
		preWhitening = null;
		postWhitening = null;
	}

	public void init(int mode, Object[] params, Random random)
			throws IllegalArgumentException {
		if (mode != ENCRYPT && mode != DECRYPT) {
			throw new IllegalArgumentException("Wrong mode.");
		}
		reset();
		super.init(mode, params, random);
		try {
			String name = (String) params[0];
			String alg = name.substring(0, name.indexOf('/'));
			String modeString = name.substring(name.indexOf('/') + 1);
			if (modeString.equals("ECB")) {
				mode2 = 1;
			} else if (modeString.equals("CBC")) {
				mode2 = 2;
			} else if (modeString.equals("CFB") || modeString.equals("CFB64")) {
				mode2 = 3;
			} else if (modeString.equals("OFB") || modeString.equals("OFB64")) {
				mode2 = 4;
			} else if (modeString.equals("CTR")) {
				mode2 = 7;
			} else {
				throw new IllegalArgumentException("Wrong cipher mode.");
			}
			if (!alg.equals("DES") && !alg.equals("DESX") && !alg.equals("TDES")) {
				throw new IllegalArgumentException("Wrong DES algorithm: " + alg);
			}
			byte[][] keys = alg.equals("DES") ? new byte[][] { (byte[]) params[2] }
					: (byte[][]) params[2];
			boolean allowWeakKeys = ((boolean[]) params[1])[1];
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].length != 8) {
					throw new IllegalArgumentException("Bad key length.");
				}
				if (!allowWeakKeys && (i == 0 || alg.equals("TDES"))
						&& DESUtil.isWeakKey(keys[i])) {
					throw new IllegalArgumentException("Weak key.");
				}
			}
			if (mode2 != 1) {
				byte[] iv = (byte[]) params[3];
				if (iv == null) {
					throw new IllegalArgumentException("Need IV.");
				}
				if (iv.length != 8) {
					throw new IllegalArgumentException("Bad IV length.");
				}
				System.arraycopy(iv, 0, chainBlock, 0, 8);
			}
			// CFB, OFB and CTR only ever encrypt with the block cipher.
			boolean encrypt = mode == ENCRYPT || mode2 > 2;
			byte[] key = keys[0];
			if (alg.equals("TDES")) {
				key = new byte[24];
				for (int i = 0; i < 3; i++) {
					System.arraycopy(keys[i], 0, key, i * 8, 8);
				}
			} else if (alg.equals("DESX")) {
				preWhitening = encrypt ? keys[1] : keys[2];
				postWhitening = encrypt ? keys[2] : keys[1];
			}
			String jdkAlg = alg.equals("TDES") ? "DESede" : "DES";
			block = Cipher.getInstance(jdkAlg + "/ECB/NoPadding", "SunJCE");
			block.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(key, jdkAlg));
		} catch (IllegalArgumentException iae) {
			reset();
			throw iae;
		} catch (GeneralSecurityException e) {
			reset();
			throw new IllegalArgumentException(e.getMessage());
		} catch (RuntimeException e) {
			reset();
			throw new IllegalArgumentException("Invalid Parameters.");
		}
	}

	public int inputSize() {
		return 8;
	}

	public int outputSize(int inputLength, boolean last) {
		return inputLength % 8 != 0 ? 0 : inputLength;
	}

	public int transform(byte[] in, int inOff, int inLen, byte[] out,
			int outOff, boolean last) throws IllegalArgumentException,
			IllegalStateException {
		if (block == null) {
			throw new IllegalStateException("Not initialized.");
		}
		if (inLen < 0 || inLen % 8 != 0) {
			throw new IllegalArgumentException("Wrong block size.");
		}
		if (in == out && inLen > 0) {
			in = (byte[]) in.clone();
		}
		byte[] x = new byte[8];
		for (int i = 0; i < inLen; i += 8) {
			if (mode2 == 1) {
				cryptBlock(in, inOff + i, out, outOff + i);
			} else if (mode2 == 2 && mode == ENCRYPT) {
				for (int j = 0; j < 8; j++) {
					x[j] = (byte) (in[inOff + i + j] ^ chainBlock[j]);
				}
				cryptBlock(x, 0, chainBlock, 0);
				System.arraycopy(chainBlock, 0, out, outOff + i, 8);
			} else if (mode2 == 2) {
				cryptBlock(in, inOff + i, x, 0);
				for (int j = 0; j < 8; j++) {
					out[outOff + i + j] = (byte) (x[j] ^ chainBlock[j]);
				}
				System.arraycopy(in, inOff + i, chainBlock, 0, 8);
			} else {
				// the key stream block is the encrypted chain block
				cryptBlock(chainBlock, 0, x, 0);
				for (int j = 0; j < 8; j++) {
					out[outOff + i + j] = (byte) (in[inOff + i + j] ^ x[j]);
				}
				if (mode2 == 3) {
					System.arraycopy(mode == ENCRYPT ? out : in, (mode == ENCRYPT ? outOff : inOff) + i,
							chainBlock, 0, 8);
				} else if (mode2 == 4) {
					System.arraycopy(x, 0, chainBlock, 0, 8);
				} else {
					for (int j = 7; j >= 0 && ++chainBlock[j] == 0; j--) {
					}
				}
			}
		}
		if (last) {
			reset();
		}
		return inLen;
	}

	private void cryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		try {
			if (preWhitening == null) {
				block.update(in, inOff, 8, out, outOff);
				return;
			}
			for (int j = 0; j < 8; j++) {
				workBlock[j] = (byte) (in[inOff + j] ^ preWhitening[j]);
			}
			block.update(workBlock, 0, 8, out, outOff);
			for (int j = 0; j < 8; j++) {
				out[outOff + j] ^= postWhitening[j];
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
