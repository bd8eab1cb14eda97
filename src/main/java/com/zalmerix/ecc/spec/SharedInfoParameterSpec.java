package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

import java.util.Arrays;

/**
 * This class specifies a collection of shared information bytes
 * that may be agreed upon between the two parties of an exchange.
 */

public class SharedInfoParameterSpec implements Zeroizeable {
    
    private byte[][] sharedInfo = null;
    private boolean zeroized = false;
    
    /**
     * Creates a new SharedInfoParameterSpec from the specified byte arrays.
     */
    public SharedInfoParameterSpec(byte[][] sharedInfo) {
        if (sharedInfo == null) throw new IllegalArgumentException("sharedInfo is null.");
        this.sharedInfo = new byte[sharedInfo.length][];
        for (int i=0;i<sharedInfo.length;i++) {
            if (sharedInfo[i] != null) {
                this.sharedInfo[i] = new byte[sharedInfo[i].length];
                System.arraycopy(sharedInfo[i], 0, this.sharedInfo[i], 0, sharedInfo[i].length);
            }
        }
    }
    
    /**
     * Creates a new SharedInfoParameterSpec from the specified byte arrays.
     */
    public SharedInfoParameterSpec(byte[][] sharedInfo, int[] offset, int[] length) {
        if ((sharedInfo == null) ||
            (offset == null) ||
            (length == null)) throw new IllegalArgumentException("sharedInfo is null.");
        if ((sharedInfo.length != offset.length) || (offset.length != length.length)) {
            throw new IllegalArgumentException("different length arguments");
        }
        this.sharedInfo = new byte[sharedInfo.length][];
        for (int i=0;i<sharedInfo.length;i++) {
            if (sharedInfo[i] != null) {
                if (offset[i] + length[i] > sharedInfo[i].length) {
                    throw new IllegalArgumentException("wrong length arguments.");
                }
                this.sharedInfo[i] = new byte[length[i]];
                System.arraycopy(sharedInfo[i], offset[i], this.sharedInfo[i], 0, length[i]);
            }
        }
    }
    
    /**
     * Returns a copy of the shared info data.
     * @return a new byte array of the shared info data
     */
    public byte[][] getSharedInfo() {
        byte[][] copy = new byte[sharedInfo.length][];
        for (int i=0;i<sharedInfo.length;i++) {
            if (sharedInfo[i] != null) {
                copy[i] = new byte[sharedInfo[i].length];
                System.arraycopy(sharedInfo[i], 0, copy[i], 0, copy[i].length);
            }
        }
        return copy;
    }
    
    /**
     * Returns a copy of the specific shared info.
     * @return a new byte array of the specific shared info data
     */
    public byte[] getSharedInfo(int index) {
        if ((index < 0) || (index >= sharedInfo.length)) {
            throw new IllegalArgumentException("index incorrect.");
        }
        if (sharedInfo[index] == null) return null;
        byte[] copy = new byte[sharedInfo[index].length];
        System.arraycopy(sharedInfo[index], 0, copy, 0, copy.length);
        return copy;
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
		for (int i=0;i<sharedInfo.length;i++) {
            if (sharedInfo[i] != null) Arrays.fill(sharedInfo[i], (byte)0);
        }
		zeroized = true;
	}

	protected void finalize() throws java.lang.Throwable {
		super.finalize();
        if (!isZeroized()) {
            zeroize();
        }
	}
    
    public String toString() {
        StringBuffer buffer = new StringBuffer("[ ");
        for (int i=0;i<sharedInfo.length;i++) {
            buffer.append(Integer.toString(i)).append(" = ");
            if (sharedInfo[i] != null) {
                buffer.append(Conversion.OS2Hex(sharedInfo[i], 2)).append(" ");
            } else {
                buffer.append("null ");
            }
        }
        buffer.append("]");
        return buffer.toString();
    }
}
