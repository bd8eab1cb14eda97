/*
 * Supplies the leading version INTEGER and AlgorithmIdentifier shared by key structures such as
 * HashStateAsn1. Subclasses call super.decodeContents or super.encodeContents before handling
 * their own fields, so these two always come first in the SEQUENCE.
 */
package com.zalmerix.ecc.asn1.key;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;

public abstract class EcKeyHeader extends DerSequence {
    DerInteger version;
    AlgorithmIdentifier algorithm;

    public EcKeyHeader(int v, DerObjectIdentifier oid) {
        version = new DerInteger(v);
        algorithm = new AlgorithmIdentifier(oid);
    }

    public EcKeyHeader() {
        version = new DerInteger();
        algorithm = new AlgorithmIdentifier();
    }

    protected void decodeContents(DerDecoder decoder) throws ASN1Exception {
        version.decode(decoder);
        algorithm.decode(decoder);
    }

    protected void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        version.encode(encoder);
        algorithm.encode(encoder);
    }

    public String getOid() {
        // Returns the algorithm OID in dotted string form, taken from the identifier set at
        // construction or by decode.
        return algorithm.getOid().toString();
    }
}
