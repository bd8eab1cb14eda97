package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;

/**
 * Shared information agreed between the two parties of a key agreement or ECIES exchange.
 * The no-argument form carries none: getSharedInfo then returns null.
 */
public class SharedInfoParameterSpec implements AlgorithmParameterSpec, Zeroizeable {

    private byte[][] sharedInfo;
    private boolean zeroized = false;

    public SharedInfoParameterSpec() {
    }

    public SharedInfoParameterSpec(byte[][] sharedInfo) {
        this.sharedInfo = copy(sharedInfo);
    }

    private static byte[][] copy(byte[][] in) {
        if (in == null) {
            return null;
        }
        byte[][] out = new byte[in.length][];
        for (int i = 0; i < in.length; i++) {
            out[i] = ECParameterSpec.copy(in[i]);
        }
        return out;
    }

    /**
     * @return a copy of the shared info, or null if none was given.
     */
    public byte[][] getSharedInfo() {
        return copy(sharedInfo);
    }

    public boolean isZeroized() {
        return zeroized;
    }

    public boolean testZeroizationState() {
        return zeroized;
    }

    public boolean canReuse() {
        return false;
    }

    public void zeroize() throws FIPSException {
        if (sharedInfo != null) {
            for (int i = 0; i < sharedInfo.length; i++) {
                if (sharedInfo[i] != null) {
                    Arrays.fill(sharedInfo[i], (byte) 0);
                }
            }
        }
        zeroized = true;
    }
}
