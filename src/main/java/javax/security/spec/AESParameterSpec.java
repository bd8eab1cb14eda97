package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * AES parameters in one of the three shapes of their encoding: the IV only, empty, or the IV
 * with the block length in bits.
 */
public class AESParameterSpec implements AlgorithmParameterSpec {

    public static final int IV_ONLY = 0;
    public static final int EMPTY = 1;
    public static final int COMPLETE = 2;

    private final int encodingStyle;
    private final byte[] iv;
    private final int blockLen;

    public AESParameterSpec() {
        this(EMPTY, 128, null);
    }

    public AESParameterSpec(byte[] iv) {
        this(IV_ONLY, 128, iv);
    }

    public AESParameterSpec(int blockLen, byte[] iv) {
        this(COMPLETE, blockLen, iv);
    }

    private AESParameterSpec(int encodingStyle, int blockLen, byte[] iv) {
        this.encodingStyle = encodingStyle;
        this.blockLen = blockLen;
        this.iv = iv == null ? null : (byte[]) iv.clone();
    }

    public int getEncodingStyle() {
        return encodingStyle;
    }

    public byte[] getIV() {
        return iv == null ? null : (byte[]) iv.clone();
    }

    /**
     * @return the block length in bits, 128 unless given.
     */
    public int getblockLen() {
        return blockLen;
    }
}
