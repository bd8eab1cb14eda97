/*
 * Holds the salt CHOICE of PBKDF2 parameters: either literal bytes in an OCTET STRING or an
 * AlgorithmIdentifier naming another source. After construction with bytes, or after decode,
 * exactly one of the two fields is set. Decode picks the branch from the next tag.
 */
package com.zalmerix.ecc.asn1.pkcs.pkcs5;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerTagged;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;

public class PbkdfSalt extends DerTagged {

    private DerOctetString octets;
    private AlgorithmIdentifier algorithm;

    public PbkdfSalt() {
        octets = null;
        algorithm = null;
    }

    public PbkdfSalt(byte[] bytes) {
        octets = new DerOctetString(bytes);
        algorithm = null;
    }

    protected void decodeContents(DerDecoder decoder) throws ASN1Exception {
        // OCTET STRING, otherwise an AlgorithmIdentifier
        if (decoder.peekTag() == 4) {
            octets = new DerOctetString();
            octets.decode(decoder);
        } else {
            algorithm = new AlgorithmIdentifier();
            algorithm.decode(decoder);
        }
    }

    protected void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        if (octets != null) {
            octets.encode(encoder);
        } else {
            algorithm.encode(encoder);
        }
    }

    public byte typeTag() {
        return 0;
    }

    public byte[] getBytes() {
        if (octets != null) {
            return octets.getContents();
        }
        if (algorithm != null) {
            // For the AlgorithmIdentifier form, the returned salt is that identifier's DER
            // encoding, not any bytes it names.
            return algorithm.encode();
        }
        // Null only when neither field is set, as after the no-argument constructor.
        return null;
    }
}
// PbkdfSalt
