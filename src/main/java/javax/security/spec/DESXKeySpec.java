package javax.security.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * A DESX key: the DES key, then the input and the output whitening key, 8 bytes each.
 */
public class DESXKeySpec implements KeySpec {

    private final byte[] key;

    /** Takes the first 24 bytes of key. */
    public DESXKeySpec(byte[] key) throws InvalidKeyException {
        if (key == null || key.length < 24) {
            throw new InvalidKeyException("Wrong key size");
        }
        this.key = new byte[24];
        System.arraycopy(key, 0, this.key, 0, 24);
    }

    public byte[] getKey() {
        return (byte[]) key.clone();
    }
}
