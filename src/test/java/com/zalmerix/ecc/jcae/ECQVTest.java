/*
 * Tests the provider's ECQV implicit-certificate operations against arithmetic done outside it.
 * The P-256 test uses SunEC keys and recomputes each value with BigInteger arithmetic: the public
 * reconstruction point, the private reconstruction value r, the user key dU and the public key QU.
 * Points are handled by the prime-field helpers multiply and add. The sect163k1 test repeats the
 * flow for each hash name with the provider's keys. It checks dU by scalar arithmetic and compares
 * the two public-key derivations with each other, because add only handles prime fields. The calls
 * must run in order: the certificate embeds PU's x, r needs the certificate, and dU needs r.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * SEC 4 ECQV: CA key (dCA, QCA), request (kU, RU), CA ephemeral (k, kG). PU = RU + kG,
 * e = Hn(Cert), r = e*k + dCA, dU = e*kU + r, QU = e*PU + QCA = dU*G.
 */
class ECQVTest {

    /**
     * One random source passed to every ECQV call in both tests.
     */
    private static final SecureRandom RND = new SecureRandom();

    @BeforeAll
    static void install() {
        // Registers the provider only if it is absent; each test class repeats this check, so any
        // of them can run first in the same JVM.
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /** P-256 with SHA-256, SunEC's keys, every step recomputed with BigInteger arithmetic. */
    @Test
    void everyStepMatchesIndependentComputation() throws Exception {
        // Three independent key pairs on one curve: the CA's, the requester's (kU, RU) and the
        // CA's ephemeral pair (k, kG).
        KeyPair ca = keyPair("SunEC", "secp256r1"), req = keyPair("SunEC", "secp256r1"), eph = keyPair("SunEC", "secp256r1");
        ECParameterSpec p = ((ECPublicKey) ca.getPublic()).getParams();
        BigInteger n = p.getOrder();
        // The ECQV calls take the provider's own parameter spec, not the
        // java.security.spec.ECParameterSpec read from the key at the line above.
        AlgorithmParameterSpec spec = providerParams("secp256r1");
        ECQV ecqv = new ECQV("SHA-256");

        PublicKey pu = ecqv.caGeneratePublicKeyReconstructionData(req.getPublic(), eph.getPublic(), spec, RND);
        assertEquals(add(p, w(req.getPublic()), w(eph.getPublic())), w(pu));
        // The certificate contains PU's x coordinate, so it can only be built after PU exists, and
        // any change to PU changes e.
        byte[] cert = ("subject|" + w(pu).getAffineX()).getBytes();
        // Hn: the leftmost floor(log2 n) = 255 bits of the hash
        BigInteger e = new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(cert)).shiftRight(1);

        PrivateKey r = ecqv.caGeneratePrivateKeyReconstructionData(ca.getPrivate(), eph.getPrivate(), cert, spec, RND);
        // The reduction mod n matters: e*k + dCA is usually larger than n, and the provider's
        // scalar must equal the reduced value.
        assertEquals(e.multiply(s(eph.getPrivate())).add(s(ca.getPrivate())).mod(n), s(r));
        PrivateKey du = ecqv.serverDerivePrivateKey(r, cert, req.getPrivate(), spec, RND);
        assertEquals(e.multiply(s(req.getPrivate())).add(s(r)).mod(n), s(du));

        // QU is computed here independently as dU*G. Three other routes must give the same point:
        // the server's from dU, the user's from PU and QCA, and e*PU + QCA done by hand.
        ECPoint qu = multiply(p, p.getGenerator(), s(du));
        assertEquals(qu, w(ecqv.serverComputePublicKey(du, spec, RND)));
        assertEquals(qu, w(ecqv.userDerivePublicKey(ca.getPublic(), cert, pu, spec, RND)));
        assertEquals(qu, add(p, multiply(p, w(pu), e), w(ca.getPublic())));

        assertTrue(ecqv.serverVerifyPrivateKeyAndImplicitCertificate(r, cert, req.getPublic(), ca.getPublic(), pu, spec, RND));
        // Flipping the low bit of byte 3 (the 'j' of "subject") changes e, so verifying the
        // unchanged r against the altered certificate must fail.
        cert[3] ^= 1;
        assertFalse(ecqv.serverVerifyPrivateKeyAndImplicitCertificate(r, cert, req.getPublic(), ca.getPublic(), pu, spec, RND));
    }

    /**
     * Every accepted hash name on the binary curve sect163k1 (ZigBee's ECQV curve), with the
     * provider's keys: e is the leftmost floor(log2 n) = 162 bits of that hash of the certificate.
     */
    @ParameterizedTest
    @ValueSource(strings = {"SHA1", "SHA224", "SHA256", "SHA384", "SHA512",
            "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MMO"})
    void serverAndUserKeysFormAPairForEveryHash(String hash) throws Exception {
        // Every key comes from the provider on the binary curve. Only scalar checks and
        // comparisons between provider results follow, since add casts the field to ECFieldFp.
        KeyPair ca = keyPair("Zalmerix", "sect163k1"), req = keyPair("Zalmerix", "sect163k1"), eph = keyPair("Zalmerix", "sect163k1");
        BigInteger n = ((ECPublicKey) ca.getPublic()).getParams().getOrder();
        AlgorithmParameterSpec spec = providerParams("sect163k1");
        ECQV ecqv = new ECQV(hash);
        PublicKey pu = ecqv.caGeneratePublicKeyReconstructionData(req.getPublic(), eph.getPublic(), spec, RND);
        // The hash name goes into the certificate, so each parameterized case hashes different
        // bytes.
        byte[] cert = ("certificate " + hash + w(pu).getAffineX()).getBytes();
        PrivateKey r = ecqv.caGeneratePrivateKeyReconstructionData(ca.getPrivate(), eph.getPrivate(), cert, spec, RND);
        PrivateKey du = ecqv.serverDerivePrivateKey(r, cert, req.getPrivate(), spec, RND);

        // Maps the accepted spellings to JDK digest names: "SHA256" becomes "SHA-" + "256" =
        // "SHA-256" and "SHA1" becomes "SHA-1". Names already hyphenated, and "MMO", pass
        // unchanged.
        String name = hash.equals("MMO") ? "MMO" : hash.startsWith("SHA-") ? hash : "SHA-" + hash.substring(3);
        byte[] h = MessageDigest.getInstance(name, hash.equals("MMO") ? "Zalmerix" : "SUN").digest(cert);
        // Keeps the leftmost 162 bits. SHA-256's 32 bytes shift right by 256 - 162 = 94. SHA-1's
        // 20 bytes (160 bits) and MMO's 16 bytes give a negative difference, so max yields 0 and
        // the whole hash is kept.
        BigInteger e = new BigInteger(1, h).shiftRight(Math.max(0, 8 * h.length - 162));
        assertEquals(e.multiply(s(req.getPrivate())).add(s(r)).mod(n), s(du));
        // The server's QU from dU and the user's QU from PU and QCA must be the same point.
        assertEquals(w(ecqv.serverComputePublicKey(du, spec, RND)),
                w(ecqv.userDerivePublicKey(ca.getPublic(), cert, pu, spec, RND)));
        assertTrue(ecqv.serverVerifyPrivateKeyAndImplicitCertificate(r, cert, req.getPublic(), ca.getPublic(), pu, spec, RND));
    }

    @Test
    void otherHashRefused() {
        // A hash name outside the accepted set fails in the constructor, before any key is
        // touched.
        assertThrows(NoSuchAlgorithmException.class, () -> new ECQV("MD5"));
    }

    private static AlgorithmParameterSpec providerParams(String curve) throws Exception {
        // The spec is obtained from the provider's "ECDSA" AlgorithmParameters initialised by
        // curve name. It is read back as javax.security.spec.ECParameterSpec, a different type
        // from the imported java.security.spec one.
        AlgorithmParameters ap = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
        ap.init(new ECGenParameterSpec(curve));
        return ap.getParameterSpec(javax.security.spec.ECParameterSpec.class);
    }

    private static KeyPair keyPair(String provider, String curve) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", provider);
        kpg.initialize(new ECGenParameterSpec(curve));
        return kpg.generateKeyPair();
    }

    private static ECPoint w(PublicKey k) {
        return ((ECPublicKey) k).getW();
    }

    private static BigInteger s(PrivateKey k) {
        return ((ECPrivateKey) k).getS();
    }

    /**
     * Left-to-right double-and-add: each bit doubles r, then adds g if the bit is set. For k = 5
     * (binary 101), r goes G, 2G, 4G + G = 5G. For k = 0 the loop never runs and the point at
     * infinity is returned.
     */
    private static ECPoint multiply(ECParameterSpec p, ECPoint g, BigInteger k) {
        ECPoint r = ECPoint.POINT_INFINITY;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            r = add(p, r, r);
            if (k.testBit(i)) {
                r = add(p, r, g);
            }
        }
        return r;
    }

    /** Affine addition on y^2 = x^3 + ax + b over F_p. */
    private static ECPoint add(ECParameterSpec p, ECPoint s, ECPoint t) {
        // The point at infinity is the identity, so either operand being infinity returns the
        // other unchanged.
        if (s.equals(ECPoint.POINT_INFINITY)) {
            return t;
        }
        if (t.equals(ECPoint.POINT_INFINITY)) {
            return s;
        }
        // Only prime fields are supported; a binary-field curve would fail this cast with
        // ClassCastException.
        BigInteger q = ((ECFieldFp) p.getCurve().getField()).getP();
        BigInteger x1 = s.getAffineX(), y1 = s.getAffineY(), x2 = t.getAffineX(), y2 = t.getAffineY();
        BigInteger l;
        // Equal x means either s = -t (the y values differ) or a point with y = 0 being doubled;
        // both give infinity. Otherwise this is a doubling with slope (3x^2 + a) / 2y.
        if (x1.equals(x2)) {
            if (!y1.equals(y2) || y1.signum() == 0) {
                return ECPoint.POINT_INFINITY;
            }
            l = x1.pow(2).multiply(BigInteger.valueOf(3)).add(p.getCurve().getA()).multiply(y1.shiftLeft(1).modInverse(q));
        } else {
            // Chord slope (y2 - y1) / (x2 - x1), with division done as multiplication by the
            // modular inverse.
            l = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(q));
        }
        // Subtraction can make l negative; BigInteger.mod always returns a value in [0, q), which
        // keeps the next formulas in range.
        l = l.mod(q);
        BigInteger x3 = l.pow(2).subtract(x1).subtract(x2).mod(q);
        // y3 = l(x1 - x3) - y1, reduced mod q to a non-negative coordinate so it compares equal to
        // the provider's points.
        return new ECPoint(x3, l.multiply(x1.subtract(x3)).subtract(y1).mod(q));
    }
}
