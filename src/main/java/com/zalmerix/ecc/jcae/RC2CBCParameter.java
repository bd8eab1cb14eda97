/*
 * RC2CBCParameter ::= SEQUENCE { rc2ParameterVersion INTEGER OPTIONAL, iv OCTET STRING } in
 * terms of effective key bits, for RC2ParamsSpi. The DER structure is Rc2Params, which holds the
 * RFC 2268 version code; the codes are mapped as in PbeParams: 40 bits are 160, 64 are 120, 128
 * are 58, 256 and more are written as they are, and 32 bits leave the version out.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.pkcs.pkcs5.Rc2Params;

import java.io.IOException;

final class RC2CBCParameter {

    private Rc2Params params;

    RC2CBCParameter() {
        params = new Rc2Params();
    }

    RC2CBCParameter(int effectiveKeyBits, byte[] iv) throws IOException {
        int code = effectiveKeyBits;
        switch (effectiveKeyBits) {
            case 32:
                params = new Rc2Params(iv);
                return;
            case 40:
                code = 160;
                break;
            case 64:
                code = 120;
                break;
            case 128:
                code = 58;
                break;
            default:
                if (effectiveKeyBits < 256) {
                    throw new IOException("No version code for " + effectiveKeyBits + " effective key bits");
                }
        }
        params = new Rc2Params(code, iv);
    }

    void decode(byte[] data) throws ASN1Exception {
        params.decode(data);
    }

    byte[] encode() {
        return params.encode();
    }

    byte[] getIV() {
        return params.getIv();
    }

    /** The effective key bits; an absent or unknown version code gives 32. */
    int getSize() {
        int code = params.getEffectiveKeyBits();
        switch (code) {
            case 58:
                return 128;
            case 120:
                return 64;
            case 160:
                return 40;
            default:
                return code >= 256 ? code : 32;
        }
    }
}
