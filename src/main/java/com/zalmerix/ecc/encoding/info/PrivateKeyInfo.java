/*
 * Pairs an AlgorithmIdentifier with private key bytes held as a bit string, decoded and encoded in
 * that order. decodeContents fills the default constructor's empty parts in place. The identifier
 * therefore chooses its parameter class from the decoded OID before the key bytes are read.
 */
package com.zalmerix.ecc.encoding.info;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerBitString;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerSequence;

/**
 * <code>PrivateKeyInfo</code> is an assistant class. It models the
 * PrivateKeyInfo for parsing and encoding purposes.
 */
public class PrivateKeyInfo extends DerSequence {
    AlgorithmIdentifier algorithm;
    DerBitString privateKey;

    public PrivateKeyInfo() {
        algorithm = new AlgorithmIdentifier();
        privateKey = new DerBitString();
    }

    /**
     * The identifier is kept as the same object, while the bytes are wrapped in a new
     * DerBitString.
     */
    public PrivateKeyInfo(AlgorithmIdentifier algorithm, byte[] privateKey) {
        this.algorithm = algorithm;
        this.privateKey = new DerBitString(privateKey);
    }

    public byte[] getPrivateKey() {
        return privateKey.getContents();
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    /**
     * An unsupported OID makes algorithm.decode throw, so privateKey is then never read.
     */
    public void decodeContents(DerDecoder decoder) throws ASN1Exception {
        algorithm.decode(decoder);
        privateKey.decode(decoder);
    }

    public void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        algorithm.encode(encoder);
        privateKey.encode(encoder);
    }
}
