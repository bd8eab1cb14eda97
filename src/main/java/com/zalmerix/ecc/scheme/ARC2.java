package com.zalmerix.ecc.scheme;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC2 (RFC 2268) on 8-byte blocks, run by the JDK's own RC2 in the mode named.
 * <p>
 * init(3 or 4, params, random), where params holds: [0] the mode (ECB, CBC, CFB, CFB64, OFB,
 * OFB64 or CTR), [1] the effective key bits as an Integer, [2] the key (the JDK takes 5 to 128
 * bytes) and [3] the 8-byte IV, not read in ECB.
 * The last transform call ends the message and resets the transform.
 */
public final class ARC2 extends CryptoTransform implements Serializable {

	private static final long serialVersionUID = -3164993657032466811L;

	private transient Cipher cipher;

	public ARC2() {
		super("ARC2");
	}

	public void reset() {
		super.reset();
		cipher = null;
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
			int effectiveBits = ((Integer) params[1]).intValue();
			byte[] iv = (byte[]) params[3];
			if (iv == null && !modeString.equals("ECB")) {
				throw new IllegalArgumentException("Need IV.");
			}
			cipher = Cipher.getInstance("RC2/" + modeString + "/NoPadding", "SunJCE");
			cipher.init(mode == ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec((byte[]) params[2], "RC2"),
					modeString.equals("ECB") ? new RC2ParameterSpec(effectiveBits)
							: new RC2ParameterSpec(effectiveBits, iv));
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
		if (cipher == null) {
			throw new IllegalStateException("Not initialized.");
		}
		if (inLen < 0 || inLen % 8 != 0) {
			throw new IllegalArgumentException("Wrong block size.");
		}
		try {
			byte[] result = last ? cipher.doFinal(in, inOff, inLen) : cipher.update(in, inOff, inLen);
			int count = result == null ? 0 : result.length;
			if (count > 0) {
				System.arraycopy(result, 0, out, outOff, count);
			}
			if (last) {
				reset();
			}
			return count;
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
