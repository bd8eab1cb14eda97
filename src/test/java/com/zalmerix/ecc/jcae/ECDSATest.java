/*
 * Checks the provider's ECDSA signatures in three ways. On P-256 it signs and verifies against
 * SunEC in both directions. On binary curves, which SunEC lacks, it checks signatures against
 * hand-computed curve arithmetic from ECKeyTest and builds a signature the provider must accept.
 * Keys that are not EC must be refused. The keyPair helper here is also used by
 * ECKeyAgreementTest, and encode/decode convert between (r, s) and the DER form of the signature.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ECDSATest {

    private static final byte[] MSG = "message to be signed".getBytes();

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /** Every registered name against SunEC, P-256 keys from both generators; Raw takes the digest. */
    @ParameterizedTest
    @CsvSource({
        "SHA256withECDSA, SHA256withECDSA, , Zalmerix", "SHA256withECDSA, SHA256withECDSA, , SunEC",
        "ECDSA, SHA1withECDSA, , SunEC", "SHA1withECDSA, SHA1withECDSA, , Zalmerix",
        "SHA224withECDSA, SHA224withECDSA, , SunEC", "SHA384withECDSA, SHA384withECDSA, , Zalmerix",
        "SHA512withECDSA, SHA512withECDSA, , SunEC",
        "RawECDSA, NONEwithECDSA, SHA-1, Zalmerix", "NONEwithECDSA, NONEwithECDSA, SHA-512, SunEC"})
    void interoperatesWithSunEC(String ours, String sun, String rawDigest, String keys) throws Exception {
        KeyPair kp = keyPair(keys, "secp256r1");
        // An empty CSV field reaches the method as null, so the ordinary names sign the message
        // itself. The raw names instead sign a digest computed here, which gives both providers
        // identical input.
        byte[] msg = rawDigest == null ? MSG : MessageDigest.getInstance(rawDigest).digest(MSG);
        Signature z = Signature.getInstance(ours, "Zalmerix");
        Signature s = Signature.getInstance(sun, "SunEC");
        for (int i = 0; i < 2; i++) { // the second round checks the state left by sign/verify
            z.initSign(kp.getPrivate());
            z.update(msg);
            assertTrue(verify(s, kp, msg, z.sign()), "SunEC verifies ours");
            s.initSign(kp.getPrivate());
            s.update(msg);
            byte[] sig = s.sign();
            assertTrue(verify(z, kp, msg, sig), "ours verifies SunEC's");
            byte[] changed = msg.clone();
            // Flipping one bit of the fourth byte must make verification fail. The raw inputs are
            // 20- or 64-byte digests, so index 3 always exists.
            changed[3] ^= 1;
            assertFalse(verify(z, kp, changed, sig), "changed message refused");
        }
    }

    /**
     * Binary curves (SunEC has none): signatures checked with the curve arithmetic of ECKeyTest
     * (u1*G + u2*W = (u1 + u2*d)*G) and one made there verified by the provider. The digest is
     * longer than the order for SHA256 on K-233, shorter for SHA1 on K-163.
     */
    @ParameterizedTest
    @CsvSource({"sect233k1, SHA256withECDSA, SHA-256", "sect163k1, SHA1withECDSA, SHA-1"})
    void binaryCurveSignaturesMatchCurveArithmetic(String curve, String alg, String digest) throws Exception {
        KeyPair kp = keyPair("Zalmerix", curve);
        ECParameterSpec p = ((ECPublicKey) kp.getPublic()).getParams();
        // The private scalar d is read directly so the signature can be checked from the signing
        // side, without using the public point W.
        BigInteger n = p.getOrder(), d = ((ECPrivateKey) kp.getPrivate()).getS();
        byte[] h = MessageDigest.getInstance(digest).digest(MSG);
        BigInteger e = new BigInteger(1, h);
        // ECDSA keeps only the leftmost bitLength(n) bits of the hash. A 256-bit SHA-256 value on
        // an order of b bits is shifted right by 256 - b. A 160-bit SHA-1 value is kept whole when
        // the order is longer.
        if (h.length * 8 > n.bitLength()) {
            e = e.shiftRight(h.length * 8 - n.bitLength());
        }
        Signature z = Signature.getInstance(alg, "Zalmerix");
        z.initSign(kp.getPrivate());
        z.update(MSG);
        BigInteger[] rs = decode(z.sign());
        // With w = s^-1, u = e*w + r*w*d is u1 + u2*d, and u*G equals u1*G + u2*W. Its
        // x-coordinate mod n must therefore equal r.
        BigInteger w = rs[1].modInverse(n);
        BigInteger u = e.multiply(w).add(rs[0].multiply(w).multiply(d)).mod(n);
        assertEquals(rs[0], ECKeyTest.multiply(p, p.getGenerator(), u).getAffineX().mod(n));

        // The nonce has bitLength(n) - 1 random bits plus one, so it is nonzero and below n. Seed
        // 5 fixes its value.
        BigInteger k = new BigInteger(n.bitLength() - 1, new java.util.Random(5)).add(BigInteger.ONE);
        BigInteger r = ECKeyTest.multiply(p, p.getGenerator(), k).getAffineX().mod(n);
        // Standard ECDSA signing done by hand: s = k^-1 (e + d*r) mod n. The provider must accept
        // it, and must reject it once s is changed by one.
        BigInteger s = k.modInverse(n).multiply(e.add(d.multiply(r))).mod(n);
        assertTrue(verify(z, kp, MSG, encode(r, s)));
        assertFalse(verify(z, kp, MSG, encode(r, s.add(BigInteger.ONE))));
    }

    @Test
    void nonECKeysRefused() throws Exception {
        // An RSA pair from SunRsaSign supplies keys of the wrong type for both the signing and the
        // verifying init.
        KeyPair rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
        Signature z = Signature.getInstance("SHA256withECDSA", "Zalmerix");
        assertThrows(InvalidKeyException.class, () -> z.initSign(rsa.getPrivate()));
        assertThrows(InvalidKeyException.class, () -> z.initVerify(rsa.getPublic()));
    }

    /**
     * Calling initVerify on every use resets the Signature, which lets one instance sign and
     * verify alternately in the tests above.
     */
    private static boolean verify(Signature sig, KeyPair kp, byte[] msg, byte[] signature) throws Exception {
        sig.initVerify(kp.getPublic());
        sig.update(msg);
        return sig.verify(signature);
    }

    static KeyPair keyPair(String provider, String curve) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", provider);
        kpg.initialize(new ECGenParameterSpec(curve));
        return kpg.generateKeyPair();
    }

    // DER SEQUENCE { INTEGER r, INTEGER s } with short lengths (curves below 480 bits)

    private static byte[] encode(BigInteger r, BigInteger s) {
        // toByteArray gives the minimal two's-complement form, adding a zero byte when the top bit
        // is set. This is exactly the content of a DER INTEGER for a positive value.
        byte[] rb = r.toByteArray(), sb = s.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        // The sequence length is the two values plus two tag-and-length pairs of 2 bytes each.
        out.write(4 + rb.length + sb.length);
        out.write(2);
        out.write(rb.length);
        out.write(rb, 0, rb.length);
        out.write(2);
        out.write(sb.length);
        out.write(sb, 0, sb.length);
        return out.toByteArray();
    }

    private static BigInteger[] decode(byte[] der) {
        assertEquals(0x30, der[0]);
        // Comparing the length byte to length - 2 also confirms that the sequence uses a
        // single-byte length.
        assertEquals(der.length - 2, der[1]);
        // r's content starts after the 30 len 02 rl header at index 4. s's header takes the two
        // bytes after r, so s's content begins at 6 + rl and runs to the end.
        int rl = der[3];
        BigInteger r = new BigInteger(java.util.Arrays.copyOfRange(der, 4, 4 + rl));
        return new BigInteger[] {r, new BigInteger(java.util.Arrays.copyOfRange(der, 6 + rl, der.length))};
    }
}
