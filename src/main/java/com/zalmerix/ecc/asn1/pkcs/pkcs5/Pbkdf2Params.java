/*
 * Models PBKDF2 parameters: salt, iteration count, optional key length and optional PRF. PbeParams
 * wraps this object in its keyDerivation AlgorithmIdentifier and reads the getters back from there
 * after decoding. Absent values are stored as null fields: a null keyLength reads as -1, and a
 * null prf reads as the hmacWithSHA1 identifier. Decoding resets every field first and clears them
 * again on any failure, so a failed decode leaves no half-filled state.
 */
package com.zalmerix.ecc.asn1.pkcs.pkcs5;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerNull;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;

/**
 * Implementation class for PKCS#5 ASN.1 objects.
 * <pre>
 * PBKDF2-params ::= SEQUENCE {
 *  salt CHOICE {
 *   specified OCTET STRING,
 *   otherSource AlgorithmIdentifier --{{PBKDF2-SaltSources}} --
 *  },
 *  iterationCount INTEGER (1..MAX),
 *  keyLength INTEGER (1..MAX) OPTIONAL,
 *  prf AlgorithmIdentifier --{{PBKDF2-PRFs}} -- DEFAULT algid-hmacWithSHA1
 * }
 *</pre>
 */
public final class Pbkdf2Params extends DerSequence {

    private PbkdfSalt salt;
    private DerInteger iterationCount;
    private DerInteger keyLength;
    private AlgorithmIdentifier prf;

    public Pbkdf2Params() {
        clear();
    }

    void clear() {
        salt = null;
        iterationCount = null;
        keyLength = null;
        prf = null;
    }

    public Pbkdf2Params(byte[] salt, int iterationCount, int keyLen, AlgorithmIdentifier prf) {
        this.salt = new PbkdfSalt(salt);
        this.iterationCount = new DerInteger(iterationCount);
        // A key length of zero or less means absent: the field stays null and is not encoded.
        if (keyLen > 0) {
            keyLength = new DerInteger(keyLen);
        }
        this.prf = prf;
    }

    public int getKeyLength() {
        if (keyLength != null) {
            return keyLength.getValue().intValue();
        }
        return -1;
    }

    public AlgorithmIdentifier getPrf() {
        // Building the default identifier is wrapped in a catch, and null is returned if
        // construction fails.
        if (prf == null) {
            // default PRF: hmacWithSHA1
            try {
                return new AlgorithmIdentifier("1.2.840.113549.2.7", new DerNull());
            } catch (Exception ex2) {
            }
            return null;
        }
        return prf;
    }

    public void decodeContents(DerDecoder decoder) throws ASN1Exception {
        clear();
        boolean ok = false;
        try {
            // only the OCTET STRING salt is supported
            if (decoder.peekTag() == 4) {
                salt = new PbkdfSalt();
                salt.decode(decoder);
            } else {
                // The otherSource choice is rejected here, so decoded salts are always OCTET
                // STRING bytes.
                throw new ASN1Exception("Other source salt not supported");
            }
            iterationCount = new DerInteger();
            iterationCount.decode(decoder);
            // optional INTEGER keyLength
            if (decoder.atEnd() || decoder.peekTag() != 2) {
                keyLength = null;
            } else {
                keyLength = new DerInteger();
                keyLength.decode(decoder);
            }
            // optional SEQUENCE prf
            if (!decoder.atEnd() && decoder.peekTag() == 16) {
                prf = new AlgorithmIdentifier();
                prf.decode(decoder);
            }
            ok = true;
        } finally {
            if (!ok) {
                clear();
            }
        }
    }

    public void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        salt.encode(encoder);
        iterationCount.encode(encoder);
        if (keyLength != null) {
            keyLength.encode(encoder);
        }
        // the default PRF is left out
        if (prf != null && !prf.getOid().toString().equals("1.2.840.113549.2.7")) {
            prf.encode(encoder);
        }
    }

    public int getIterationCount() {
        return iterationCount.getValue().intValue();
    }

    public byte[] getSalt() {
        return salt.getBytes();
    }
}
