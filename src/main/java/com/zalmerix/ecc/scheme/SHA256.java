/*
 * Sets up SHA32 for SHA-256 with its initial chaining words, its OID and a 32-byte digest.
 */
package com.zalmerix.ecc.scheme;

import java.io.Serializable;

public class SHA256 extends SHA32 implements Serializable {

    private static final long serialVersionUID = 7838307549997723619L;

    public SHA256() {

        super("SHA-256");
        this.initialState = new int[]{
                0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                0x510e527f, 0x9B05688c, 0x1f83d9ab, 0x5be0cd19
        };

    }

    /**
     * Writes all eight state words big-endian, four bytes each, so out needs 32 bytes from outoff.
     */
    protected void writeDigest(byte[] out, int outoff) {
        int x;
        for (int i = 0; i < 8; ++i) {
            x = state[i];
            out[outoff++] = (byte) ((x & 0xff000000) >>> 24);
            out[outoff++] = (byte) ((x & 0x00ff0000) >>> 16);
            out[outoff++] = (byte) ((x & 0x0000ff00) >>> 8);
            out[outoff++] = (byte) ((x & 0x000000ff));
        }
    }


    protected int getDigestSize() {
        return 32;
    }

    /**
     * The superclass compares this against a saved state's OID when restoring.
     */
    protected String getOid() {
        return "2.16.840.1.101.3.4.2.1";
    }
}
