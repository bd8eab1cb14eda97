/*
 * Reads and writes a PKCS#8 private key record: a version INTEGER that starts at zero, an
 * AlgorithmIdentifier and the private key bytes. Decoding also accepts input whose key is not
 * wrapped in an OCTET STRING, and it rejects any trailing attributes.
 */
package com.zalmerix.ecc.asn1.pkcs.pkcs8;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.asn1.der.RawReader;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;

/**
 * PKCS#8 PrivateKeyInfo:
 * PrivateKeyInfo ::= SEQUENCE {
 *     version Version,
 *     privateKeyAlgorithm AlgorithmIdentifier {{PrivateKeyAlgorithms}},
 *     privateKey PrivateKey,
 *     attributes [0] IMPLICIT Attributes OPTIONAL }
 * Attributes are not supported.
 */
public class PrivateKeyInfo extends DerSequence {
    /**
     * Decode overwrites this with the input's version, so a decoded object keeps whatever version
     * was read.
     */
    DerInteger version = new DerInteger(DerInteger.ZERO);
    AlgorithmIdentifier algorithm;
    DerOctetString privateKey;

    public PrivateKeyInfo() {
        algorithm = new AlgorithmIdentifier();
        privateKey = new DerOctetString();
    }


    public PrivateKeyInfo(AlgorithmIdentifier algorithmIdentifier, byte[] privateKeyTemp) {
        algorithm = algorithmIdentifier;
        privateKey = new DerOctetString(privateKeyTemp);
    }

    public byte[] getPrivateKey() {
        return privateKey.getContents();
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    protected void decodeContents(DerDecoder decoder) throws ASN1Exception {
        version.decode(decoder);
        algorithm.decode(decoder);
        // Tag 4 is the universal OCTET STRING tag.
        if (decoder.peekTag() == 4) {
            // Standard PKCS#8: the key is an OCTET STRING.
            privateKey.decode(decoder);
        } else {
            // No OCTET STRING tag: take the remaining bytes as the key.
            RawReader raw = new RawReader(decoder);
            // A fresh object replaces the one made by the constructor, and every byte still
            // available is taken, so in this branch nothing remains for attributes.
            privateKey = new DerOctetString();
            privateKey.setContents(raw.readBytes(decoder.available()));
        }
        // Any element left after the key, such as the optional [0] attributes, makes decoding fail
        // rather than being dropped.
        if (!decoder.atEnd()) {
            throw new ASN1Exception("PKCS#8: Attributes components is not implemented");
        }
    }

    protected void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        version.encode(encoder);
        algorithm.encode(encoder);
        privateKey.encode(encoder);
    }
}
