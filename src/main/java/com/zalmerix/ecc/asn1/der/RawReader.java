/*
 * Reads a given number of undecoded bytes directly from a DerInputStream, for content the decoder
 * does not parse; the constructor rejects any other DerDecoder implementation.
 */
package com.zalmerix.ecc.asn1.der;

public class RawReader 
{
    DerInputStream input = null;
    int position = 0;
    byte[] buffer = null;

    public RawReader(DerDecoder decoder) throws ASN1Exception 
    {
        if (!(decoder instanceof DerInputStream))
            throw new ASN1Exception("ASN.1: Only DERInputStream is supported in RawInputStream.");

        input = (DerInputStream)decoder;

        buffer=null;

        position=0;
    }


    /**
     * Throws ASN1Exception if fewer than len bytes remain in the underlying stream.
     */
    public byte[] readBytes(int len) throws ASN1Exception 
    {
        byte[] code = new byte[len];

        input.readFully(code, 0, len);

        return code;
    }
}
