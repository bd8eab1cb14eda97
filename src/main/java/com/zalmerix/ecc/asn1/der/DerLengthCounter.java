/*
 * Counts the bytes the DER writer would emit without storing them, so a length can be written
 * before its body.
 */
package com.zalmerix.ecc.asn1.der;

class DerLengthCounter extends DerOutputStream  {



    private int count = 0;



    public int getCount()  {
        return count;
    }



    protected void writeByte(byte value)  {
        count++;
    }



    protected void writeBytes(byte[] bytes) throws ASN1EncodingException  {
        count += bytes.length;
    }
}
