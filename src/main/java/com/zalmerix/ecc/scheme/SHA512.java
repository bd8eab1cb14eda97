package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * A 512-bit hash function.
 */
public final class SHA512 extends SHA64 implements Serializable {

    private static final long serialVersionUID = -6296971851196208217L;

    /**
     * SHA512 constructor initializes to SHA512 values.
     */
    public SHA512() {
        super("SHA-512");

        this.initialState = new long[] {
                0x6A09E667F3BCC908L, 0xBB67AE8584CAA73BL, 0x3C6EF372FE94F82BL,
                0xA54FF53A5F1D36F1L, 0x510E527FADE682D1L, 0x9B05688C2B3E6C1FL,
                0x1F83D9ABFB41BD6BL, 0x5BE0CD19137E2179L
        };
    }


    /**
     * Writes hashState into the output byte array starting at offset.
     * 
     * @param output
     *            byte[] where hashState is to go.
     */
    protected void writeDigest(byte[] output, int offset) {
        long sh;

        for (int i=0; i<8; i++){
            sh = this.hashState[i];
            output[offset++] = (byte)((sh & 0xFF00000000000000L)>>>56);
            output[offset++] = (byte)((sh & 0x00FF000000000000L)>>>48);
            output[offset++] = (byte)((sh & 0x0000FF0000000000L)>>>40);
            output[offset++] = (byte)((sh & 0x000000FF00000000L)>>>32);
            output[offset++] = (byte)((sh & 0x00000000FF000000L)>>>24);
            output[offset++] = (byte)((sh & 0x0000000000FF0000L)>>>16);
            output[offset++] = (byte)((sh & 0x000000000000FF00L)>>>8);
            output[offset++] = (byte)(sh & 0x00000000000000FFL);
        }                
    }

    /**
     * Get the size of the digest in bytes.
     * 
     * @return the digest size in bytes.
     */
    protected int getDigestSize() {
        return 64;
    }

    /**
     * @return the OID of the algorithm
     */
    protected String getOid() {
        return "2.16.840.1.101.3.4.2.3";
    }

}
