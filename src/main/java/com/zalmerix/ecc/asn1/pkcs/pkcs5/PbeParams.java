/*
 * Builds and reads PBES2 parameters: a PBKDF2 key-derivation identifier and a cipher identifier
 * whose parameters depend on the cipher. The constructor turns Java parameter specs into
 * Rc2Params, Rc5Params or a plain IV OCTET STRING, and getParameterSpec and getIv turn the decoded
 * objects back. The salt, iteration and key-length getters cast keyDerivation's parameters to
 * Pbkdf2Params, so they assume parameters that decoded to that type.
 */
package com.zalmerix.ecc.asn1.pkcs.pkcs5;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerObject;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * Implementation class for PKCS#5 ASN.1 objects.
 * <pre>
 * PBES2-params ::= SEQUENCE {
 *  keyDerivationFunc AlgorithmIdentifier,
 *  encryptionScheme AlgorithmIdentifier
 * }
 *</pre>
 */
public final class PbeParams extends DerSequence {

    private AlgorithmIdentifier keyDerivation;
    private AlgorithmIdentifier encryption;

    public PbeParams() throws ASN1Exception {
        keyDerivation = new AlgorithmIdentifier();
        encryption = new AlgorithmIdentifier();
    }

    public PbeParams(String prfOid, String cipherOid, byte[] salt, int iter, byte[] defIV, int keyLen, AlgorithmParameterSpec spec) throws ASN1Exception, IOException {
        // Both OIDs are required; a null one stops construction before any field is set.
        if (prfOid == null || cipherOid == null) {
            throw new ASN1Exception("Required OID not registered");
        }
        final AlgorithmIdentifier prfAI = new AlgorithmIdentifier(new DerObjectIdentifier(prfOid));
        // PBKDF2
        keyDerivation = new AlgorithmIdentifier("1.2.840.113549.1.5.12", new Pbkdf2Params(salt, iter, keyLen, prfAI));
        // Encode the encryption parameters in a different way for RC2/RC5
        DerObject parms = null;
        // This branch needs both the RC2 OID and an RC2ParameterSpec; if either is missing, the
        // branches below are tried.
        if (cipherOid.equals("1.2.840.113549.3.2") && spec instanceof RC2ParameterSpec) {
            final RC2ParameterSpec rc2 = (RC2ParameterSpec) spec;
            int kb = -1;
            // Effective key bits become the version code that is written out: 40 becomes 160, 64
            // becomes 120, 128 becomes 58, and 256 or more is written unchanged. Any other value
            // below 256 throws.
            switch (rc2.getEffectiveKeyBits()) {
                case 32:
                    kb = 165;
                    break;
                case 40:
                    kb = 160;
                    break;
                case 64:
                    kb = 120;
                    break;
                case 128:
                    kb = 58;
                    break;
                default:
                    if (rc2.getEffectiveKeyBits() >= 256) {
                        kb = rc2.getEffectiveKeyBits();
                    } else {
                        throw new ASN1Exception("Could not get mode for effective key bits.");
                    }
            }
            // 32 effective key bits: the version is left out
            if (kb == 165) {
                parms = new Rc2Params(rc2.getIV());
            } else {
                parms = new Rc2Params(kb, rc2.getIV());
            }
        } else if (cipherOid.equals("1.2.840.113549.3.9") && spec instanceof RC5ParameterSpec) {
            final RC5ParameterSpec rc5 = (RC5ParameterSpec) spec;
            // RC5 parameters are copied from the spec, including its IV; RFC 8018 encodes the block
            // size in bits, twice the word size.
            parms = new Rc5Params(rc5.getVersion(), rc5.getRounds(), rc5.getWordSize() * 2, rc5.getIV());
        } else if (spec instanceof IvParameterSpec) {
            final IvParameterSpec iv = (IvParameterSpec) spec;
            final byte[] temp = iv.getIV();
            if (temp == null) {
                throw new IOException("Could not encode IV==null");
            }
            parms = new DerOctetString(temp);
        } else {
            if (defIV == null) {
                throw new IOException("Could not encode IV==null");
            }
            parms = new DerOctetString(defIV);
        }
        encryption = new AlgorithmIdentifier(cipherOid, parms);
    }

    public Integer getIterationCount() {
        return new Integer(((Pbkdf2Params) keyDerivation.getParameters()).getIterationCount());
    }

    public byte[] getSalt() {
        return ((Pbkdf2Params) keyDerivation.getParameters()).getSalt();
    }

    public int getKeyLength() {
        return ((Pbkdf2Params) keyDerivation.getParameters()).getKeyLength();
    }

    public void decodeContents(DerDecoder decoder) throws ASN1Exception {
        keyDerivation.decode(decoder);
        encryption.decode(decoder);
    }

    public void encodeContents(DerEncoder encoder) throws ASN1EncodingException {
        keyDerivation.encode(encoder);
        encryption.encode(encoder);
    }

    public byte[] getIv() throws IOException {
        final DerObject obj = encryption.getParameters();
        // A plain OCTET STRING or an Rc2Params yields the IV; any other parameter type, including
        // Rc5Params, gives null.
        if (obj instanceof DerOctetString) {
            return ((DerOctetString) obj).getContents();
        }
        if (obj instanceof Rc2Params) {
            return ((Rc2Params) obj).getIv();
        }
        return null;
    }

    public AlgorithmParameterSpec getParameterSpec() {
        final DerObject obj = encryption.getParameters();
        if (obj instanceof Rc5Params) {
            final Rc5Params p = (Rc5Params) obj;
            final byte[] IV = p.getIv();
            if (IV == null || IV.length == 0) {
                return new RC5ParameterSpec(p.getVersion(), p.getRounds(), p.getWordSize() / 2);
            }
            return new RC5ParameterSpec(p.getVersion(), p.getRounds(), p.getWordSize() / 2, IV);
        } else if (obj instanceof Rc2Params) {
            final Rc2Params p = (Rc2Params) obj;
            // The decoded code maps back to bits: 58 to 128, 120 to 64, 160 to 40, and 256 or more
            // unchanged. An absent version (-1) or any other code leaves 32, matching the case the
            // constructor writes without a version.
            int bits = 32;
            switch (p.getEffectiveKeyBits()) {
                case 58:
                    bits = 128;
                    break;
                case 120:
                    bits = 64;
                    break;
                case 160:
                    bits = 40;
                    break;
                default:
                    if (p.getEffectiveKeyBits() >= 256) {
                        bits = p.getEffectiveKeyBits();
                    }
            }
            byte[] IV = p.getIv();
            // An empty or missing IV gives a spec without one, as in the RC5 branch.
            if (IV == null || IV.length == 0) {
                return new RC2ParameterSpec(bits);
            }
            return new RC2ParameterSpec(bits, IV);
        } else {
            // Plain IV OCTET STRING parameters give null here; their IV is read with getIv.
            return null;
        }
    }

    public String[] getAlgorithmNames() {
        // The first name is the PRF OID, which getPrf fills with the hmacWithSHA1 identifier when
        // none was encoded.
        return new String[]{
                    ((Pbkdf2Params) keyDerivation.getParameters()).getPrf().getOid().toString(),
                    encryption.getOid().toString(),};
    }
}
