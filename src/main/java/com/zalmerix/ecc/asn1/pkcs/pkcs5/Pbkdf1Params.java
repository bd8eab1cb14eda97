/*
 * Holds PBES1 parameters: an 8-byte salt OCTET STRING and an iteration count. The salt length is
 * checked on both sides. Decoding reads both fields and then rejects a salt of any other length,
 * and encoding refuses to write one.
 */
package com.zalmerix.ecc.asn1.pkcs.pkcs5;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;

/**
 * Implementation class for PKCS#5 ASN.1 objects.
 *<pre>
 * PBEParameter ::= SEQUENCE {
 *  salt OCTET STRING(SIZE(8)),
 *  iterationCount INTEGER
 * }
 *</pre>
 */
public final class Pbkdf1Params extends DerSequence {

    private DerOctetString salt;
    private DerInteger iterationCount;

    /**
     * The no-argument form is the decode target; decodeContents decodes into these same objects.
     */
    public Pbkdf1Params() {
        salt = new DerOctetString(8);
        iterationCount = new DerInteger();
    }

    public Pbkdf1Params(byte[] salt, int iterationCount) {
        this.salt = new DerOctetString(salt);
        this.iterationCount = new DerInteger(iterationCount);
    }

    public int getIterationCount() {
        return iterationCount.getValue().intValue();
    }

    public byte[] getSalt() {
        return salt.getContents();
    }

    public void decodeContents(DerDecoder decoder) throws ASN1Exception {
        // The length check runs after both reads, so a wrong-length salt still consumes the
        // iteration count before the exception is thrown.
        salt.decode(decoder);
        iterationCount.decode(decoder);
        if (salt.length() != 8) {
            throw new ASN1Exception("PKCS#5: Salt is not 8-byte long");
        }
    }

    public void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        // The check runs before anything is written, so a bad salt produces no partial output from
        // this object.
        if (salt.length() != 8) {
            throw new ASN1EncodingException("PKCS#5: Salt is not 8-byte long");
        }
        salt.encode(encoder);
        iterationCount.encode(encoder);
    }
}
