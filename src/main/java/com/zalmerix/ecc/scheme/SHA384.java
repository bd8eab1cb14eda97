package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * SHA384 additional layers on top of SHA64 to provide SHA384.
 * 
 * @see SHA512
 */
public final class SHA384 extends SHA64 implements Serializable {

    private static final long serialVersionUID = -3360721664373292664L;

    /**
     * SHA384 constructor initializes to SHA384 values.
     */
    public SHA384() {
        super("SHA-384");

        this.initialState = new long[] {
                0xCBBB9D5DC1059ED8L, 0x629A292A367CD507L, 0x9159015A3070DD17L,
                0x152FECD8F70E5939L, 0x67332667FFC00B31L, 0x8EB44A8768581511L,
                0xDB0C2E0D64F98FA7L, 0x47B5481DBEFA4FA4L
        };

    }

    /**
     * Writes hashState into the output byte array starting at offset.
     * 
     * @param output
     *            byte[] where hashState is to go
     */
    protected void writeDigest(byte[] output, int offset) {
        long sh;

        for (int i=0; i<6; i++){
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
        return 48;
    }

    /**
     * @return the OID of the algorithm
     */
    protected String getOid() {
        return "2.16.840.1.101.3.4.2.2";
    }

}
