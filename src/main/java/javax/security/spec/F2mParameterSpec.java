/*
 * Adds the middle exponents of the reduction polynomial to the common curve parameters. It keeps
 * its own copy of the basis array and hands out copies, and a null basis stays null.
 */
package javax.security.spec;

import javax.security.interfaces.F2mParams;

/**
 * Domain parameters of a curve over F<sub>2</sub><sup>m</sup>, m being the size.
 */
public class F2mParameterSpec extends ECParameterSpec implements F2mParams {

    private static final long serialVersionUID = 7318866510372944585L;

    private final int[] basis;

    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
            int cofactor, int size, int[] basis, String oid) {
        super(a, b, seed, gx, gy, order, cofactor, size, oid);
        this.basis = basis == null ? null : (int[]) basis.clone();
    }

    public int[] getBasis() {
        return basis == null ? null : (int[]) basis.clone();
    }
}
