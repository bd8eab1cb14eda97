package com.zalmerix.ecc.scheme;

import java.io.Serializable;
import java.util.Random;

/**
 * RC5-w/r/b (RFC 2040) with word sizes of 16, 32 or 64 bits, so blocks of 4, 8 or 16 bytes, in
 * the modes ECB, CBC, CFB, OFB and CTR.
 * <p>
 * init(3 or 4, params, random), where params holds: [0] the mode, [1] the number of rounds
 * (0 to 255) as an Integer, [2] the key (0 to 255 bytes), [3] the IV of one block, not read in
 * ECB, and [4] the word size in bits as an Integer.
 * The last transform call ends the message and resets the transform.
 */
public final class RC5 extends CryptoTransform implements Serializable {

	private static final long serialVersionUID = 2893155245017106529L;

	/** 1 ECB, 2 CBC, 3 CFB, 4 OFB, 7 CTR, as in AES. */
	private int mode2;

	private int rounds;

	/** Word size in bits, and the mask of a word. */
	private int w;
	private long mask;

	/** The expanded key table S of 2 * (rounds + 1) words. */
	private long[] s;

	/** The IV, then the last cipher block (CBC, CFB), key stream block (OFB) or counter (CTR). */
	private byte[] chainBlock;

	public RC5() {
		super("RC5");
	}

	public void reset() {
		super.reset();
		mode2 = 0;
		s = null;
	}

	public void init(int mode, Object[] params, Random random)
			throws IllegalArgumentException {
		if (mode != ENCRYPT && mode != DECRYPT) {
			throw new IllegalArgumentException("Wrong mode.");
		}
		reset();
		super.init(mode, params, random);
		try {
			String modeString = (String) params[0];
			if (modeString.equals("ECB")) {
				mode2 = 1;
			} else if (modeString.equals("CBC")) {
				mode2 = 2;
			} else if (modeString.startsWith("CFB")) {
				mode2 = 3;
			} else if (modeString.startsWith("OFB")) {
				mode2 = 4;
			} else if (modeString.equals("CTR")) {
				mode2 = 7;
			} else {
				throw new IllegalArgumentException("Wrong cipher mode.");
			}
			rounds = ((Integer) params[1]).intValue();
			byte[] key = (byte[]) params[2];
			w = ((Integer) params[4]).intValue();
			if (w != 16 && w != 32 && w != 64) {
				throw new IllegalArgumentException("Bad word size.");
			}
			// CFB64 and OFB64 name the block of RC5-32, CFB128 and OFB128 that of RC5-64.
			if (modeString.length() > 3 && !modeString.endsWith(Integer.toString(2 * w))) {
				throw new IllegalArgumentException("Wrong cipher mode.");
			}
			if (rounds < 0 || rounds > 255 || key.length > 255) {
				throw new IllegalArgumentException("Bad rounds or key length.");
			}
			chainBlock = new byte[w / 4];
			if (mode2 != 1) {
				byte[] iv = (byte[]) params[3];
				if (iv == null || iv.length != chainBlock.length) {
					throw new IllegalArgumentException("Bad IV length.");
				}
				System.arraycopy(iv, 0, chainBlock, 0, iv.length);
			}
			mask = w == 64 ? -1L : (1L << w) - 1;
			expandKey(key);
		} catch (IllegalArgumentException iae) {
			reset();
			throw iae;
		} catch (RuntimeException e) {
			reset();
			throw new IllegalArgumentException("Invalid Parameters.");
		}
	}

	/** RFC 2040 section 4: the magic constants P and Q, then the mixing of the key words. */
	private void expandKey(byte[] key) {
		int u = w / 8;
		long[] l = new long[Math.max(1, (key.length + u - 1) / u)];
		for (int i = key.length - 1; i >= 0; i--) {
			l[i / u] = (l[i / u] << 8) + (key[i] & 0xff);
		}
		long p = w == 64 ? 0xB7E151628AED2A6BL : w == 32 ? 0xB7E15163L : 0xB7E1L;
		long q = w == 64 ? 0x9E3779B97F4A7C15L : w == 32 ? 0x9E3779B9L : 0x9E37L;
		s = new long[2 * (rounds + 1)];
		s[0] = p;
		for (int i = 1; i < s.length; i++) {
			s[i] = (s[i - 1] + q) & mask;
		}
		long a = 0;
		long b = 0;
		for (int k = 0, i = 0, j = 0; k < 3 * Math.max(s.length, l.length); k++) {
			a = s[i] = rotl(s[i] + a + b, 3);
			b = l[j] = rotl(l[j] + a + b, a + b);
			i = (i + 1) % s.length;
			j = (j + 1) % l.length;
		}
	}

	private long rotl(long x, long y) {
		int n = (int) (y & (w - 1));
		x &= mask;
		return ((x << n) | (x >>> (w - n))) & mask;
	}

	private long rotr(long x, long y) {
		int n = (int) (y & (w - 1));
		x &= mask;
		return ((x >>> n) | (x << (w - n))) & mask;
	}

	/** Reads or writes a word in little-endian byte order. */
	private long readWord(byte[] in, int off) {
		long x = 0;
		for (int i = w / 8 - 1; i >= 0; i--) {
			x = (x << 8) | (in[off + i] & 0xff);
		}
		return x;
	}

	private void writeWord(long x, byte[] out, int off) {
		for (int i = 0; i < w / 8; i++) {
			out[off + i] = (byte) (x >>> (8 * i));
		}
	}

	private void cryptBlock(boolean encrypt, byte[] in, int inOff, byte[] out, int outOff) {
		long a = readWord(in, inOff);
		long b = readWord(in, inOff + w / 8);
		if (encrypt) {
			a = (a + s[0]) & mask;
			b = (b + s[1]) & mask;
			for (int i = 1; i <= rounds; i++) {
				a = (rotl(a ^ b, b) + s[2 * i]) & mask;
				b = (rotl(b ^ a, a) + s[2 * i + 1]) & mask;
			}
		} else {
			for (int i = rounds; i >= 1; i--) {
				b = rotr(b - s[2 * i + 1], a) ^ a;
				a = rotr(a - s[2 * i], b) ^ b;
			}
			b = (b - s[1]) & mask;
			a = (a - s[0]) & mask;
		}
		writeWord(a, out, outOff);
		writeWord(b, out, outOff + w / 8);
	}

	public int inputSize() {
		return w == 0 ? 8 : w / 4;
	}

	public int outputSize(int inputLength, boolean last) {
		return inputLength % inputSize() != 0 ? 0 : inputLength;
	}

	public int transform(byte[] in, int inOff, int inLen, byte[] out,
			int outOff, boolean last) throws IllegalArgumentException,
			IllegalStateException {
		if (s == null) {
			throw new IllegalStateException("Not initialized.");
		}
		int bs = chainBlock.length;
		if (inLen < 0 || inLen % bs != 0) {
			throw new IllegalArgumentException("Wrong block size.");
		}
		if (in == out && inLen > 0) {
			in = (byte[]) in.clone();
		}
		byte[] x = new byte[bs];
		for (int i = 0; i < inLen; i += bs) {
			if (mode2 == 1) {
				cryptBlock(mode == ENCRYPT, in, inOff + i, out, outOff + i);
			} else if (mode2 == 2 && mode == ENCRYPT) {
				for (int j = 0; j < bs; j++) {
					x[j] = (byte) (in[inOff + i + j] ^ chainBlock[j]);
				}
				cryptBlock(true, x, 0, chainBlock, 0);
				System.arraycopy(chainBlock, 0, out, outOff + i, bs);
			} else if (mode2 == 2) {
				cryptBlock(false, in, inOff + i, x, 0);
				for (int j = 0; j < bs; j++) {
					out[outOff + i + j] = (byte) (x[j] ^ chainBlock[j]);
				}
				System.arraycopy(in, inOff + i, chainBlock, 0, bs);
			} else {
				// the key stream block is the encrypted chain block
				cryptBlock(true, chainBlock, 0, x, 0);
				for (int j = 0; j < bs; j++) {
					out[outOff + i + j] = (byte) (in[inOff + i + j] ^ x[j]);
				}
				if (mode2 == 3) {
					System.arraycopy(mode == ENCRYPT ? out : in, (mode == ENCRYPT ? outOff : inOff) + i,
							chainBlock, 0, bs);
				} else if (mode2 == 4) {
					System.arraycopy(x, 0, chainBlock, 0, bs);
				} else {
					for (int j = bs - 1; j >= 0 && ++chainBlock[j] == 0; j--) {
					}
				}
			}
		}
		if (last) {
			reset();
		}
		return inLen;
	}
}
