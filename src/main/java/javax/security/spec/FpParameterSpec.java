/*
 * Adds the prime modulus to the common curve parameters.
 */
package javax.security.spec;

import java.math.BigInteger;

import javax.security.interfaces.FpParams;

/**
 * Domain parameters of a curve over the prime field F<sub>p</sub>.
 */
public class FpParameterSpec extends ECParameterSpec implements FpParams {

    private static final long serialVersionUID = -2961453757962734102L;

    private final byte[] prime;

    public FpParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
            int cofactor, byte[] prime, String oid) {
        // The size is the prime's bit length, read as unsigned big-endian, so leading zero bytes
        // do not count; for example 0x00 0xFF gives 8.
        super(a, b, seed, gx, gy, order, cofactor, new BigInteger(1, prime).bitLength(), oid);
        this.prime = copy(prime);
    }

    public byte[] getPrime() {
        return copy(prime);
    }
}
