package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Elliptic curve domain parameters over a characteristic-two field.
 */
public class F2mParameterSpec extends FFParameterSpec implements F2mParams, Serializable {

    private static final long serialVersionUID = -4737925806342630638L;

    // characteristic two fields do not have a prime.  Instead, the basis
    // terms k1, k2 and k3 are kept; -1 means not set.  Only k1 set means a
    // trinomial basis, all three set means a pentanomial basis.
    private int basisK1 = -1;
    private int basisK2 = -1;
    private int basisK3 = -1;

    /**
     * Constructor used to support Pentanomial-basis.
     */
    public F2mParameterSpec(byte curveAtA[],
        byte[] curveAtB,
        byte[] seed,
        byte[] baseAtX,
        byte[] baseAtY,
        byte[] order,
        int cofactor,
        int size,
        int basisK1,
        int basisK2,
        int basisK3,
        String name, 
        String oid) {
        super(curveAtA, curveAtB, seed, baseAtX, baseAtY, order, cofactor, size, name, oid);
        this.basisK1 = basisK1;
        this.basisK2 = basisK2;
        this.basisK3 = basisK3;
    }

    /**
     * Constructor used to support Trinomial-basis.
     */
    public F2mParameterSpec(byte curveAtA[],
        byte[] curveAtB,
        byte[] seed,
        byte[] baseAtX,
        byte[] baseAtY,
        byte[] order,
        int cofactor,
        int size,
        int basisK1,
        String name, 
        String oid) {
        this(curveAtA, curveAtB, seed, baseAtX, baseAtY, order, cofactor, size, basisK1, -1, -1, name, oid);
    }

    /**
     * Constructor without any basis elements.
     */
    public F2mParameterSpec(byte curveAtA[],
        byte[] curveAtB,
        byte[] seed,
        byte[] baseAtX,
        byte[] baseAtY,
        byte[] order,
        int cofactor,
        int size, 
        String name, 
        String oid) {
        this(curveAtA, curveAtB, seed, baseAtX, baseAtY, order, cofactor, size, -1, -1, -1, name, oid);
    }

    /**
     * Constructor.
     *
     * This constructor does not require individual basis elements but
     * an int array which contains these elements.
     * The array can either have a length of one (Trinomial) or three
     * (Pentanomial); a null array leaves the basis unset.
     * Any other array length throws an IllegalArgumentException.
     */
    public F2mParameterSpec(byte curveAtA[],
        byte[] curveAtB,
        byte[] seed,
        byte[] baseAtX,
        byte[] baseAtY,
        byte[] order,
        int cofactor,
        int size,
        int[] basis, 
        String name, 
        String oid) {
        super(curveAtA, curveAtB, seed, baseAtX, baseAtY, order, cofactor, size, name, oid);
        if (basis != null) {
            if (basis.length == 1) {
                //  if there is only one element, assume a Trinomial
                this.basisK1 = basis[0];
            } else if (basis.length == 3) {
                //  assume a Pentanomial
                this.basisK1 = basis[0];
                this.basisK2 = basis[1];
                this.basisK3 = basis[2];
            } else throw new IllegalArgumentException("basis not recognized");
        }
    }

    /**
     * Returns basis type used for the characteristic-two-field:
     * 0 if not set, 1 for trinomial, 2 for pentanomial.
     *
     * all pentanomials have 3 set of k* on, and trinomial only has one k* on,
     * so the state of the k2 alone can suffice
     */
    public int basisType() {
        if (basisK1 == -1) return 0;
        return basisK2 == -1 ? 1 : 2;
    }

    /**
     * Returns the basis if this is a trinomial, pentanomial, or some
     * other basis.  If trinomial, the array should have a length of one,
     * of pentanomial 3 and it not set a null is returned.
     */
    public int[] getBasis() {
        switch (basisType()) {
            case 0:
                return null;
            case 1:
                return new int[]{this.basisK1};
            default:
                return new int[]{this.basisK1, this.basisK2, this.basisK3};
        }
    }

    /**
     * Determines if we are the same set of F2M parameters
     */
    public boolean equals(Object obj) {
        if (obj instanceof F2mParameterSpec) {
            F2mParameterSpec spec = (F2mParameterSpec) obj;
            return super.equals(obj) && (getSize() == spec.getSize() &&
                basisK1 == spec.basisK1 &&
                basisK2 == spec.basisK2 &&
                basisK3 == spec.basisK3);
        } else return false;
    }

    public int hashCode() {
        return super.hashCode() ^
            (getSize() << 9) ^
            (basisK1 << 6) ^
            (basisK2 << 3) ^
            basisK3;
    }

    /**
     * Returns all the fields that make up this class.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("[ FieldType: F2m").append(" curveAtA: ")
                .append(Conversion.OS2Hex(curveA, 8)).append(" curveAtB: ")
                .append(Conversion.OS2Hex(curveB, 8)).append(" seed: ")
                .append(seed == null ? "NULL" : Conversion.OS2Hex(seed, 8)).append(
                " baseAtX: ").append(Conversion.OS2Hex(baseX, 8))
                .append(" baseAtY: ").append(Conversion.OS2Hex(baseY, 8)).append(
                " order: ").append(Conversion.OS2Hex(order, 8)).append(
                " cf: ").append(Integer.toString(cofactor)).append(" size: ")
                .append(Integer.toString(getSize())).append(" basis: ").append(" k: ")
                .append(basisK1 == -1 ? "NULL " : Integer.toString(basisK1)).append(" k2: ")
                .append(basisK2 == -1 ? "NULL " : Integer.toString(basisK2)).append(" k3: ")
                .append(basisK3 == -1 ? "NULL " : Integer.toString(basisK3)).append(" ]");
        return buffer.toString();
    }

    public void zeroize()
            throws FIPSException {
        basisK1 = -1;
        basisK2 = -1;
        basisK3 = -1;

        super.zeroize();
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        os.writeObject(new Integer(basisK1));
        os.writeObject(new Integer(basisK2));
        os.writeObject(new Integer(basisK3));
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        basisK1 = ((Integer)is.readObject()).intValue();
        basisK2 = ((Integer)is.readObject()).intValue();
        basisK3 = ((Integer)is.readObject()).intValue();
    }
}
