/*
 * Sets up SHA32 for SHA-224: the constructor sets initialState to the SHA-224 initial chaining
 * words, and getOid gives the SHA-224 identifier. writeDigest emits only the first seven of the
 * eight state words big-endian, giving the 28-byte digest.
 */
package com.zalmerix.ecc.scheme;

import java.io.Serializable;

public final class SHA224 extends SHA32 implements Serializable {

    private static final long serialVersionUID = -8393850522931242124L;

    public SHA224() {

        super("SHA-224");
        this.initialState = new int[]{
                0xc1059ed8, 0x367cd507, 0x3070dd17, 0xf70e5939,
                0xffc00b31, 0x68581511, 0x64f98fa7, 0xbefa4fa4
        };


    }

    protected void writeDigest(byte[] out, int outOff) {
        int x;
        // Seven words of four bytes each give 28 bytes; the eighth state word is not output.
        for (int i = 0; i < 7; ++i) {
            x = state[i];
            out[outOff++] = (byte) ((x & 0xff000000) >>> 24);
            out[outOff++] = (byte) ((x & 0x00ff0000) >>> 16);
            out[outOff++] = (byte) ((x & 0x0000ff00) >>> 8);
            out[outOff++] = (byte) ((x & 0x000000ff));

        }
    }

    protected int getDigestSize() {
        return 28;
    }


    protected String getOid() {
        return "2.16.840.1.101.3.4.2.4";
    }

}
