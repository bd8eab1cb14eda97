package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.ArrayCopy;
import com.zalmerix.ecc.util.Conversion;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies the set of parameters used with
 * Galois/Counter Mode (GCM)
 */

public class GCMParameterSpec implements Zeroizeable, AlgorithmParameterSpec {

    /**
     * IV
     */
    private byte[] iv;

    /**
     * Additional authenticated data
     */
    private byte[] aad;

    /**
     * Tag length
     */
    private int tagLength;
    private boolean zeroized = false;

    /**
     * Constructs a GCM parameter set.
     *
     * @param iv  The actual buffer to use as the IV.
     * @param aad The additional authenticated data.
     * @param tag The length of the tag.
     */
    public GCMParameterSpec(byte[] iv, byte[] aad, int tag) {
        if (iv != null) {
            this.iv = new byte[iv.length];
            System.arraycopy(iv, 0, this.iv, 0, iv.length);
        }
        if (aad != null) {
            this.aad = new byte[aad.length];
            System.arraycopy(aad, 0, this.aad, 0, aad.length);
        }
        this.tagLength = tag;
    }

    /**
     * Returns the length of the tag associated with this GCM parameter set.
     *
     * @return the length of the tag.
     */
    public Integer getTagLength() {
        return new Integer(tagLength);
    }

    /**
     * Returns the IV.
     *
     * @return the IV.
     */
    public byte[] getIV() {
        if (iv == null) return null;
        return ArrayCopy.copyBytes(iv);
    }

    /**
     * Returns the Additional authenticated data.
     *
     * @return the AAD data buffer.
     */
    public byte[] getAAD() {
        if (aad == null) return null;
        return ArrayCopy.copyBytes(aad);
    }

    public java.security.spec.AlgorithmParameterSpec getParameterSpec(Class paramSpec) {
        Class thisClass = cachedClass == null ? (cachedClass = classForName("com.zalmerix.ecc.spec.GCMParameterSpec")) : cachedClass;
        return thisClass.isAssignableFrom(paramSpec) ? this : null;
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
        if (iv != null) java.util.Arrays.fill(iv, ((byte)0));
        if (aad != null) java.util.Arrays.fill(aad, ((byte)0));
        tagLength = 0;

        zeroized = true;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if (!isZeroized()) {
            zeroize();
        }
    }

    public String toString() {
        return new StringBuffer().append("IV: ").append(Conversion.OS2Hex(iv, 2)).append("\nAAD: ").append(aad == null ? "null" : Conversion.OS2Hex(aad, 2)).append("\ntag length: ").append(tagLength).toString();
    }

    static Class cachedClass;
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
