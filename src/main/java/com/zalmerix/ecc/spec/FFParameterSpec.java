/*
 * Holds the curve values shared by prime-field and binary-field curves as big-endian byte arrays.
 * On entry A, B and the base point coordinates are left-padded to the byte width of the field
 * size, while seed and order keep only their significant bytes. Getters hand out stripped copies
 * through toFixedLength. equals and hashCode work on numeric magnitude, so leading zero bytes
 * affect neither. Subclasses add their own field-specific members and chain their equals,
 * hashCode, zeroize and serialization hooks onto the ones here.
 */
package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.PointParams;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The finite field parameters that is associated with both, fp and f2m, representations of
 * Elliptic curve parameters.
 */
public abstract class FFParameterSpec implements Zeroizeable, ECParams, Serializable {

    private static final long serialVersionUID = 6710011009580678591L;
    /**
     * The finite field size, in bits.
     */
    protected int fieldSize;
    /**
     * The first of two parameters used to generate the Elliptic curve.
     */
    protected byte[] curveA;
    /**
     * The second of two parameters used to generate the Elliptic curve.
     */
    protected byte[] curveB;
    /**
     * The optional seed of the curve parameters.
     */
    protected byte[] seed;
    /**
     * The X coordinate of the point on curve.
     */
    protected byte[] baseX;
    /**
     * The Y-coordinate of the point on curve.
     */
    protected byte[] baseY;
    /**
     * The order of curve's base point.
     */
    protected byte[] order;
    /**
     * The cofactor of the base point.
     */
    protected int cofactor;
    /**
     * Optional display name; when it is null, getName falls back to the OID and then to the
     * literal ImplicitlyCA.
     */
    protected String name;
    protected String oid;
    protected boolean zeroized = false;

    protected FFParameterSpec(byte[] curveAtA, byte[] curveAtB, byte[] seed, byte[] baseAtX,
        byte[] baseAtY, byte[] order, int cofactor, int size, String name, String oid) {

        // Only seed may be null; a missing coefficient, base coordinate or order throws
        // NullPointerException here, before any field is set.
        if (curveAtA == null || curveAtB == null || baseAtX == null ||
                baseAtY == null || order == null)
            throw new NullPointerException("parameter(s) cannot be null!");
        this.fieldSize = size;
        // Byte width of the field, rounded up: a 163-bit field gives (163 + 7) / 8 = 21 bytes, and
        // A, B, X and Y are padded to that width. A value with more than 21 significant bytes
        // makes toFixedLength throw IllegalArgumentException.
        int size2 = (size + (Byte.SIZE - 1)) / Byte.SIZE;
        // defensive copy and remove leading zeroes
        this.curveA = toFixedLength(curveAtA, 0, curveAtA.length, size2);
        this.curveB = toFixedLength(curveAtB, 0, curveAtB.length, size2);
        if (seed != null) {
            // Seed and order are passed -1 as the width, so they keep only their significant bytes
            // with no padding.
            this.seed = toFixedLength(seed, 0, seed.length, -1);
        }
        this.baseX = toFixedLength(baseAtX, 0, baseAtX.length, size2);
        this.baseY = toFixedLength(baseAtY, 0, baseAtY.length, size2);
        this.order = toFixedLength(order, 0, order.length, -1);
        this.cofactor = cofactor;
        this.name = name;
        this.oid = oid;
    }

    public int getSize() {
        return this.fieldSize;
    }

    /**
     * Returns the A in the elliptic curve equation.
     */
    public byte[] getA() {
        // toFixedLength always builds a new array, and -1 strips the leading zeros, so callers
        // never see the field-width padding and changes to the result do not reach this object.
        return toFixedLength(this.curveA, 0, this.curveA.length, -1);
    }

    /**
     * Returns the B in the elliptic curve equation.
     */
    public byte[] getB() {
        return toFixedLength(this.curveB, 0, this.curveB.length, -1);
    }

    public byte[] getSeed() {
        if (this.seed != null) {
            return toFixedLength(this.seed, 0, this.seed.length, -1);
        }
        return null;
    }

    public PointParams getPoint() {
        return new PointSpec(this.baseX, this.baseY, this);
    }

    public byte[] getPointOrder() {
        return toFixedLength(this.order, 0, this.order.length, -1);
    }

    public int getPointOrderSize() {
        return bitLength(this.order);
    }

    /**
     * Counts the bits of a big-endian unsigned value: skip the zero bytes, count eight bits for
     * each byte after the first nonzero one, then add the position of that byte's top set bit.
     * {0x00, 0x01, 0x00} gives 8 + 1 = 9, and an empty or all-zero array gives 0.
     */
    static int bitLength(byte[] ba) {
        int bitLen = 0;
        int highByte = 0;
        int len = ba.length;
        int index = 0;
        for (; index < len; index++) {
            if (ba[index] != 0) {
                highByte = ba[index] & 0xff;
                break;
            }
        }
        if (highByte == 0) return 0;
        bitLen = (len - index - 1) * Byte.SIZE;
        bitLen += (highByte > 0x7f) ? 8 : (highByte > 0x3f) ? 7 : (highByte > 0x1f) ? 6 : (highByte > 0x0f) ? 5 : (highByte > 0x07) ? 4 : (highByte > 0x03) ? 3 : (highByte > 0x01) ? 2 : (highByte > 0x00) ? 1 : 0;
        return bitLen;
    }

    /**
     * Returns the cofactor.
     */
    public int getCofactor() {
        return this.cofactor;
    }

    public String getName() {
        String retVal = null;
        if (this.name == null) {
            retVal = getOID();
            if (retVal == null) {
                retVal = "ImplicitlyCA";
            }
        }
        else retVal = new String(this.name);
        return retVal;
    }

    public String getOID() {
        return this.oid == null ? null : new String(this.oid);
    }

    /**
     * Seed, name and OID are not compared, so the same numbers under different names compare
     * equal; hashCode leaves out the same fields to stay consistent.
     */
    public boolean equals(Object obj) {
        if (obj instanceof FFParameterSpec) {
            FFParameterSpec that = (FFParameterSpec) obj;

            return (this.fieldSize == that.fieldSize &&
                this.cofactor == that.cofactor &&
                this.magnitudeEquals(this.curveA, that.curveA) &&
                this.magnitudeEquals(this.curveB, that.curveB) &&
                this.magnitudeEquals(this.baseX, that.baseX) &&
                this.magnitudeEquals(this.baseY, that.baseY) &&
                this.magnitudeEquals(this.order, that.order));
        } else return false;
    }

    public int hashCode() {
        return ((this.fieldSize << 9) ^
            (this.cofactor << 6) ^
            this.hashBytes(this.curveA) ^
            this.hashBytes(this.curveB) ^
            this.hashBytes(this.baseX) ^
            this.hashBytes(this.baseY) ^
            this.hashBytes(this.order));
    }

    protected int hashBytes(byte[] value) {
        if (value == null || value.length == 0) return 0;
        int hashCode = 0;
        for (int index = 0; index < value.length; index++) {
            // Rotates the running hash left by 9 bits and mixes in the sign-extended byte. Leading
            // zero bytes leave a zero hash at zero, which matches magnitudeEquals ignoring them.
            hashCode = (hashCode << 9) ^ (hashCode >>> 23) ^ value[index];
        }
        return hashCode;
    }

    /**
     * Strips the leading zeros from newLen bytes starting at inputOffset and right-aligns the rest
     * in a new array of minOutbufLen bytes, or of exactly the significant length when minOutbufLen
     * is -1. For example, {0,0,1,2} gives {0,1,2} with width 3 and {1,2} with -1.
     */
    protected final byte[] toFixedLength(byte[] input, int inputOffset,
        int newLen, int minOutbufLen) {
        if (input == null || (input.length - inputOffset) < newLen) {
            throw new IllegalArgumentException("parameter(s) relating to input buffer invalid");
        }
        // If the input is all zeros, the method returns zeros of this original length and ignores
        // minOutbufLen.
        int arrayLen = newLen;
        while (newLen > 0 && input[inputOffset] == 0) {
            inputOffset++;
            newLen--;
        }
        //  means it is all zeroes
        if (newLen == 0) return new byte[arrayLen];
        if (minOutbufLen == -1) {
            minOutbufLen = (newLen);
        }//    cannot exceed the available space in the array
        if (newLen > minOutbufLen) {
            throw new IllegalArgumentException("output buffer is too small.");
        }
        byte[] outbuf = new byte[minOutbufLen];
        System.arraycopy(input, inputOffset, outbuf, minOutbufLen - newLen, newLen);
        return outbuf;
    }

    /**
     * Compares two big-endian unsigned values and ignores leading zeros: find each array's first
     * nonzero byte, require equal significant lengths, then compare the bytes from the end.
     * {0,5,7} and {5,7} are equal.
     */
    protected final boolean magnitudeEquals(byte[] int1, byte[] int2) {
        if (int1 == null || int2 == null) throw new IllegalArgumentException("null array(s)");
        // both are big end
        int startIndex = 0;
        int endIndex = 0;
        int len = 0;
        for (; endIndex < int1.length; endIndex++) {
            if (int1[endIndex] != 0) {
                break;
            }
        }
        startIndex = endIndex;
        for (endIndex = 0; endIndex < int2.length; endIndex++) {
            if (int2[endIndex] != 0) {
                break;
            }
        }
        len = int1.length - startIndex;
        if (len != (int2.length - endIndex)) return false;
        int offCursor = 0;
        while (len-- > 0) {
            offCursor++;
            if (int1[int1.length - offCursor] != int2[int2.length - offCursor])
                return false;
        }
        return true;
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

    public void zeroize()
            throws FIPSException {
        // The arrays are overwritten in place, and name and OID get a fixed placeholder, so
        // afterwards getName returns that placeholder instead of falling back.
        java.util.Arrays.fill(curveA, ((byte)0));
        java.util.Arrays.fill(curveB, ((byte)0));
        if(seed != null) java.util.Arrays.fill(seed, ((byte)0));
        java.util.Arrays.fill(baseX, ((byte)0));
        java.util.Arrays.fill(baseY, ((byte)0));
        java.util.Arrays.fill(order, ((byte)0));
        cofactor = 0;
        fieldSize = 0;
        oid = "0.0.0.0";
        name = "0.0.0.0";

        zeroized = true;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if(!isZeroized()) {
            zeroize();
        }
    }

    /**
     * Java serialization runs this for the superclass part before each subclass's own writeObject,
     * so subclasses write only their extra fields; readObject must read these in exactly this
     * order.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        os.writeObject(new Integer(fieldSize));
        os.writeObject(curveA);
        os.writeObject(curveB);
        os.writeObject(seed);
        os.writeObject(baseX);
        os.writeObject(baseY);
        os.writeObject(order);
        os.writeObject(new Integer(cofactor));
        os.writeObject(name);
        os.writeObject(oid);
        os.writeObject(new Boolean(zeroized));
    }

    /**
     * The fields are assigned straight from the stream, so the constructor's null checks and
     * padding are not applied again, and the arrays keep the lengths they were written with.
     */
    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        fieldSize = ((Integer)is.readObject()).intValue();
        curveA = (byte[])is.readObject();
        curveB = (byte[])is.readObject();
        seed = (byte[])is.readObject();
        baseX = (byte[])is.readObject();
        baseY = (byte[])is.readObject();
        order = (byte[])is.readObject();
        cofactor = ((Integer)is.readObject()).intValue();
        name = (String)is.readObject();
        oid = (String)is.readObject();
        zeroized = ((Boolean)is.readObject()).booleanValue();
    }
}
