package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * CCM* parameters in one of the three shapes of their encoding: empty, the nonce only (no
 * authentication), or the nonce with associated data and MAC length in bytes.
 */
public class CCMSTARParameterSpec implements AlgorithmParameterSpec {

    public static final int EMPTY = 0;
    public static final int NO_AUTH = 1;
    public static final int AUTH = 2;

    private final int encodingStyle;
    private final byte[] nonce;
    private final byte[] associatedData;
    private final int macLength;

    /**
     * @param nonce the nonce, or null for empty parameters.
     */
    public CCMSTARParameterSpec(byte[] nonce) {
        this(nonce == null ? EMPTY : NO_AUTH, nonce, null, 0);
    }

    public CCMSTARParameterSpec(byte[] nonce, byte[] associatedData, int macLength) {
        this(AUTH, nonce, associatedData, macLength);
    }

    private CCMSTARParameterSpec(int encodingStyle, byte[] nonce, byte[] associatedData, int macLength) {
        this.encodingStyle = encodingStyle;
        this.nonce = nonce == null ? null : (byte[]) nonce.clone();
        this.associatedData = associatedData == null ? null : (byte[]) associatedData.clone();
        this.macLength = macLength;
    }

    public int getEncodingStyle() {
        return encodingStyle;
    }

    public byte[] getNonce() {
        return nonce == null ? null : (byte[]) nonce.clone();
    }

    public byte[] getAssociatedData() {
        return associatedData == null ? null : (byte[]) associatedData.clone();
    }

    public int getMacLength() {
        return macLength;
    }
}
