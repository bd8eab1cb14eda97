/*
 * Holds RC5-CBC parameters as a DER SEQUENCE of three INTEGERs and an optional IV OCTET STRING.
 * PbeParams builds it from an RC5ParameterSpec when encoding and turns it back into a spec after
 * decoding. The IV is the only optional part, and null means absent on both the encode side and
 * the decode side.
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
 * <pre>
 *	RC5-CBC-Parameters ::= SEQUENCE {
 *			version		INTEGER (v1-0(16)),
 *			rounds		INTEGER (8..127),
 *			blockSizeInBits	INTEGER (64, 128),
 *			iv		OCTET STRING OPTIONAL
 *}
 *</pre>
 */
public final class Rc5Params extends DerSequence {

    private DerInteger
            version,
            rounds,
            wordSize;
    private DerOctetString
            iv;

    public Rc5Params() {
        // The no-argument form, used before decoding, starts with version 16, 16 rounds and word
        // size 8; decode replaces all three integers.
        version = new DerInteger(16);
        rounds = new DerInteger(16);
        wordSize = new DerInteger(8);
        iv = null;
    }

    public Rc5Params(int version, int rounds, int wordSize, byte[] iv) {
        this.version = new DerInteger(version);
        this.rounds = new DerInteger(rounds);
        this.wordSize = new DerInteger(wordSize);
        // A null IV leaves the IV object absent, so encodeContents omits the IV field.
        this.iv = (iv != null) ? new DerOctetString(iv) : null;
    }

    public void decodeContents(DerDecoder decoder) throws ASN1Exception {
        version.decode(decoder);
        rounds.decode(decoder);
        wordSize.decode(decoder);
        // the IV is an optional OCTET STRING
        if (decoder.atEnd() || decoder.peekTag() != 4) {
            iv = null;
        } else {
            iv = new DerOctetString();
            iv.decode(decoder);
        }
    }

    public void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        version.encode(encoder);
        rounds.encode(encoder);
        wordSize.encode(encoder);
        if (iv != null) {
            iv.encode(encoder);
        }
    }

    public int getVersion() {
        return version.getValue().intValue();
    }

    public int getRounds() {
        return rounds.getValue().intValue();
    }

    public int getWordSize() {
        return wordSize.getValue().intValue();
    }

    public byte[] getIv() {
        if (iv != null) {
            return iv.getContents();
        }
        return null;
    }
}
// Rc5Params
