/*
 * Holds the domain parameters that the prime-field and binary-field subclasses share. The
 * constructor stores its own copy of each byte array, and each getter returns a fresh copy, so
 * arrays held or changed by callers never alter the stored values.
 */
package javax.security.spec;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.ECParams;

/**
 * Elliptic curve domain parameters; see {@link FpParameterSpec} and {@link F2mParameterSpec}.
 */
public abstract class ECParameterSpec implements AlgorithmParameterSpec, ECParams, Serializable {

    private static final long serialVersionUID = 4523151398032611876L;

    private final byte[] a;
    private final byte[] b;
    private final byte[] seed;
    private final byte[] gx;
    private final byte[] gy;
    private final byte[] order;
    private final int cofactor;
    /**
     * Field size in bits, stored as given; FpParameterSpec computes it from the prime.
     */
    private final int size;
    private final String oid;

    protected ECParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
            int cofactor, int size, String oid) {
        this.a = copy(a);
        this.b = copy(b);
        this.seed = copy(seed);
        this.gx = copy(gx);
        this.gy = copy(gy);
        this.order = copy(order);
        this.cofactor = cofactor;
        this.size = size;
        this.oid = oid;
    }

    /**
     * Null passes through as null, so optional values such as the seed may be absent. The key
     * specs in this package use it too.
     */
    static byte[] copy(byte[] in) {
        return in == null ? null : (byte[]) in.clone();
    }

    public String getOID() {
        return oid;
    }

    public byte[] getA() {
        return copy(a);
    }

    public byte[] getB() {
        return copy(b);
    }

    public byte[] getSeed() {
        return copy(seed);
    }

    public byte[] getGx() {
        return copy(gx);
    }

    public byte[] getGy() {
        return copy(gy);
    }

    public byte[] getPointOrder() {
        return copy(order);
    }

    public int getCofactor() {
        return cofactor;
    }

    public int getSize() {
        return size;
    }
}
