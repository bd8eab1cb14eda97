/*
 * Runs input through another CryptoTransform, chosen by name in init, and writes its final result
 * right-aligned in the caller's buffer with zero bytes in front of it. It works only in GENKEY
 * mode, so init must come before transform. Non-final transform calls only feed data to the engine
 * and return 0. The engine is kept across init calls when the requested name is unchanged.
 */
package com.zalmerix.ecc.rsa;

import java.io.IOException;

/**
 * Pseudo CryptoTransform without padding scheme.<br>
 * The transform named by the first init parameter is run on the input; its
 * final result is written to the end of the output buffer, with the bytes in
 * front of it set to zero.
 */
public final class RawRSA
extends com.zalmerix.ecc.scheme.CryptoTransform implements outputSizeSelectable, java.io.Serializable {
  private static final long serialVersionUID = -2954680061659896311L;
  private com.zalmerix.ecc.scheme.CryptoTransform engine;

  /**
   * Constructs the RawRSA
   */
  public RawRSA() {
    super("RawRSA");
  }

  /**
   *{@inheritDoc}
   */
  public void reset() {
    super.reset();
    if (engine != null) {
      engine.reset();
    }
  }

  /**
   *{@inheritDoc}
   */
  public void init(int mode, java.lang.Object[] params, java.util.Random
      random)
      throws java.lang.IllegalArgumentException {
    // Clearing the old engine state first means a reused engine starts fresh.
    reset();
    super.init(mode, params, random);
    if (mode == GENKEY &&
	params != null) {
      String digest = (String)params[0];

      // Looks up a new engine only when none exists or the name differs from the current one.
      if (engine == null ||
	  !engine.getAlgorithm().equals(digest)) {
	engine = (com.zalmerix.ecc.scheme.CryptoTransform)com.zalmerix.ecc.system.
	CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE,
				  digest);
      }
      Object[] o = null;
      // An optional second parameter holds the engine's own init parameters; otherwise the engine
      // gets null.
      if (params.length >= 2 && params[1] instanceof Object[]) {
	o = (Object[])params[1];
      }
      engine.init(GENKEY, o, random);
    } else {
      // Any mode other than GENKEY, or null params, is rejected here.
      throw new java.lang.IllegalArgumentException("wrong params");
    }
  }

  /**
   *{@inheritDoc}
   */
  public int outputSize(int inputLength, boolean isFinal) {
    if (mode != GENKEY) {
      throw new IllegalStateException("wrong mode.");
    }
    return inputLength;
  }

    /**
     *{@inheritDoc}
     */
  public int transform(byte[] in, int inOffset, int inLength, byte[] out,
                       int outOffset, boolean isFinal)
      throws java.lang.IllegalArgumentException,
      java.lang.IllegalStateException {
    if (mode != GENKEY) {
      throw new java.lang.IllegalStateException("wrong mode");
    }
    if (!isFinal) {
      engine.transform(in, inOffset, inLength, false);
      return 0;
    }
    byte[] buffer = engine.transform(in, inOffset, inLength, true);
    int bufferLength = buffer.length;

   if (out != null) {
      // The result goes against the end of the whole array, not against a length from outOffset.
      // Example: out.length 20, outOffset 4, result 12 bytes gives fillStart 4, zeros at 4..7,
      // result at 8..19, and a return of 16.
      int fillStart = out.length - outOffset - bufferLength;
      if (fillStart >= 0) {
        for (int i = outOffset; i < outOffset + fillStart; ++i) {
          out[i] = 0x00;
        }
        System.arraycopy(buffer, 0, out, outOffset + fillStart, bufferLength);
        return out.length - outOffset;
      } else {
	throw new java.lang.IllegalArgumentException("buffer too small.");
      }
    }

    // With a null output buffer, the final result is dropped and 0 is returned.
    return 0;
  }

  /**
   *{@inheritDoc}
   */
  public int maxIn(int maxOut) {
    if (engine != null) {
      // Rejects a maxOut smaller than the engine's final output size for empty input.
      if (engine.outputSize(0, true) > maxOut) {
        throw new java.lang.IllegalArgumentException(
            "hash digests exceeds intended output size.");
      }
    }
    return maxOut;
  }

  private void writeObject(java.io.ObjectOutputStream s)
  throws IOException {
    // Only the engine is written here, and readObject reads it back.
    s.writeObject(engine);
  }

  private void readObject(java.io.ObjectInputStream s)
  throws IOException, ClassNotFoundException {
    engine = (com.zalmerix.ecc.scheme.CryptoTransform)s.readObject();
  }
}
