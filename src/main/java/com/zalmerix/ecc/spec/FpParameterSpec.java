/*
 * Adds the field prime to the shared curve values. The field size is derived from the prime's bit
 * length instead of being taken as an argument. The prime is also included in equality, hashing,
 * zeroization and serialization on top of the superclass behaviour.
 */
package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Elliptic curve domain parameters over a prime field.
 */
public class FpParameterSpec extends FFParameterSpec implements FpParams, Serializable {

    private static final long serialVersionUID = 1874755586117722930L;
    private byte[] prime;

    /**
     * Constructs prime-field curve parameters; the field size is taken
     * from the bit length of the prime.
     */
    public FpParameterSpec(byte curveAtA[],
        byte[] curveAtB,
        byte[] seed,
        byte[] baseAtX,
        byte[] baseAtY,
        byte[] order,
        int cofactor,
        byte[] prime,
        String name, 
        String oid) {

        // The bit length has to be known before super runs, so a static helper computes it inside
        // the call. A null prime throws IllegalArgumentException there, before the superclass null
        // checks.
        super(curveAtA, curveAtB, seed, baseAtX, baseAtY, order, cofactor, primeBitLength(prime), name, oid);
        // Pads the prime to the field's byte width; a 255-bit prime becomes (255 + 7) / 8 = 32
        // bytes.
        this.prime = toFixedLength(prime, 0, prime.length, (getSize() + 7) / Byte.SIZE);
    }


    public byte [] getPrime() {
        return toFixedLength(prime, 0, prime.length, -1);
    }


    public boolean equals(Object obj) {
        if (obj instanceof FpParameterSpec) {
            return super.equals(obj) &&
                this.magnitudeEquals(this.prime, ((FpParameterSpec) obj).prime);
        } else return false;
    }

    public int hashCode() {
        return super.hashCode() ^ hashBytes(prime);
    }

    /**
     * Returns all the fields that make up this class.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("[ FieldType: Fp").append(" Prime: ")
                .append(Conversion.OS2Hex(prime, 8)).append(" curveAtA: ")
                .append(Conversion.OS2Hex(curveA, 8)).append(" curveAtB: ")
                .append(Conversion.OS2Hex(curveB, 8)).append(" seed: ")
                .append(seed == null ? "NULL" : Conversion.OS2Hex(seed, 8)).append(
                " baseAtX: ").append(Conversion.OS2Hex(baseX, 8))
                .append(" baseAtY: ").append(Conversion.OS2Hex(baseY, 8)).append(
                " order: ").append(Conversion.OS2Hex(order, 8)).append(
                " cf: ").append(cofactor).append(" ]");
        return buffer.toString();
    }

    /**
     * Skips the leading zero bytes, counts eight bits for each byte after the first nonzero one,
     * then adds one more than the index of that byte's top set bit. {0x00, 0x7F, 0xFF} gives 8 + 7
     * = 15, and an all-zero array gives 0.
     */
    private static int primeBitLength(byte []prime) {
        if (prime == null) throw new IllegalArgumentException("array is null");
        int index = 0;
        int bitCount = 0;
        while (index < prime.length) {
            if (prime[index] != 0) break;
            index++;
        }
        if (index == prime.length) return 0;
        bitCount = (prime.length - index - 1) * Byte.SIZE;
        for (int idx2 = 7; idx2 >= 0; idx2--) {
            // find the highest set bit of the leading non-zero byte
            if (((prime[index] >>> idx2) & 1) == 1) {
                bitCount += (idx2 + 1);
                break;
            }
        }
        return bitCount;
    }


    public void zeroize()
            throws FIPSException {
        // Clears the prime before the superclass clears the shared arrays.
        java.util.Arrays.fill(prime, (byte)0);

        super.zeroize();
    }

    /**
     * Writes only the prime, because the superclass's writeObject has already written the shared
     * values; readObject reads the prime back alone.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        os.writeObject(prime);
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        prime = (byte[])is.readObject();
    }

}
