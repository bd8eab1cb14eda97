/*
 * Tests the provider's EC key generation, key factory, parameters and parameter generator against
 * SunEC. It also holds the affine point arithmetic for prime and binary curves that ECDSATest and
 * ECKeyAgreementTest use as their reference. The BeforeAll step sets an uncompressed-point config
 * on the running thread, and AfterAll clears it.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ECKeyTest {

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
        // SunEC reads uncompressed points only; the provider's default is compressed
        SystemConfig sc = SystemConfig.getNewDefaultInstance();
        sc.setPtCompression(SystemConfig.UNCOMPRESSED);
        SystemConfig.setCurrentThreadSystemConfig(sc);
    }

    @AfterAll
    static void restore() {
        SystemConfig.clearCurrentThreadSystemConfig();
    }

    @ParameterizedTest
    @CsvSource({"EC, secp256r1", "ECDSA, sect163k1", "ECDH, secp384r1", "ECMQV, sect233r1"})
    void publicPointIsOnCurveAndPrivateTimesG(String alg, String curve) throws Exception {
        // Each listed algorithm name is used as a key pair generator name, paired with a different
        // curve.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, "Zalmerix");
        kpg.initialize(new ECGenParameterSpec(curve));
        KeyPair kp = kpg.generateKeyPair();
        ECParameterSpec p = sunParams(curve);
        // s*G from SunEC's generator: equal to it, W also lies on the curve
        assertEquals(multiply(p, p.getGenerator(), ((ECPrivateKey) kp.getPrivate()).getS()),
                ((ECPublicKey) kp.getPublic()).getW());
    }

    @ParameterizedTest
    @ValueSource(strings = {"secp256r1", "secp384r1", "secp521r1"})
    void keysExchangedWithSunECBothWays(String curve) throws Exception {
        KeyFactory ours = KeyFactory.getInstance("EC", "Zalmerix");
        KeyFactory sun = KeyFactory.getInstance("EC", "SunEC");
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "Zalmerix");
        kpg.initialize(new ECGenParameterSpec(curve));
        KeyPair kp = kpg.generateKeyPair();
        // The provider's encodings must be readable by SunEC and give back the same point and
        // scalar. Keys encoded by SunEC are then read the other way.
        assertEquals(((ECPublicKey) kp.getPublic()).getW(),
                ((ECPublicKey) sun.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()))).getW());
        assertEquals(((ECPrivateKey) kp.getPrivate()).getS(),
                ((ECPrivateKey) sun.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()))).getS());

        KeyPair sunKp = sunKeyPair(curve);
        ECPublicKey pub = (ECPublicKey) ours.generatePublic(new X509EncodedKeySpec(sunKp.getPublic().getEncoded()));
        assertOurs(pub);
        assertEquals(((ECPublicKey) sunKp.getPublic()).getW(), pub.getW());
        // Re-encoding a SunEC public key must reproduce SunEC's bytes exactly.
        assertArrayEquals(sunKp.getPublic().getEncoded(), pub.getEncoded());
        ECPrivateKey priv = (ECPrivateKey) ours.generatePrivate(new PKCS8EncodedKeySpec(sunKp.getPrivate().getEncoded()));
        assertOurs(priv);
        assertEquals(((ECPrivateKey) sunKp.getPrivate()).getS(), priv.getS());
    }

    @Test
    void keySpecsAndJdkKeysBecomeProviderKeys() throws Exception {
        KeyFactory ours = KeyFactory.getInstance("EC", "Zalmerix");
        KeyPair sunKp = sunKeyPair("secp256r1");
        ECPublicKey sunPub = (ECPublicKey) sunKp.getPublic();
        ECPrivateKey sunPriv = (ECPrivateKey) sunKp.getPrivate();
        ECPoint w = sunPub.getW();
        AlgorithmParameters ap = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
        ap.init(new ECGenParameterSpec("secp256r1"));
        // The provider's own parameter spec is taken from its parameters object and used to build
        // that package's key specs.
        javax.security.spec.ECParameterSpec params = ap.getParameterSpec(javax.security.spec.ECParameterSpec.class);
        byte[] x = bytes(w.getAffineX()), y = bytes(w.getAffineY());
        // Uncompressed point: 04, then X and Y each padded to 32 bytes, 65 bytes in total.
        byte[] pt = new byte[65];
        pt[0] = 4;
        System.arraycopy(x, 0, pt, 1, 32);
        System.arraycopy(y, 0, pt, 33, 32);
        javax.security.spec.ECPrivateKeySpec privSpec = new javax.security.spec.ECPrivateKeySpec(bytes(sunPriv.getS()), params);

        assertEquals(sunPriv.getS(), ((ECPrivateKey) assertOurs(ours.generatePrivate(privSpec))).getS());
        assertEquals(sunPriv.getS(), ((ECPrivateKey) assertOurs(ours.translateKey(sunPriv))).getS());
        // Five ways of making a public key must all give W and SunEC's encoding. These are:
        // derived from the private key spec, from coordinates, from the raw point, from a JDK
        // spec, and by translating SunEC's key.
        Key[] pubs = {
            ours.generatePublic(privSpec),
            ours.generatePublic(new javax.security.spec.ECPublicKeySpec(x, y, params)),
            ours.generatePublic(new javax.security.spec.ECRawPublicKeySpec(pt, params)),
            ours.generatePublic(new java.security.spec.ECPublicKeySpec(w, sunPub.getParams())),
            ours.translateKey(sunPub)};
        for (Key k : pubs) {
            assertEquals(w, ((ECPublicKey) assertOurs(k)).getW());
            assertArrayEquals(sunPub.getEncoded(), k.getEncoded());
        }
        // getKeySpec must convert back to both the JDK public spec and the provider's private spec
        // without changing W or the scalar bytes.
        assertEquals(w, ours.getKeySpec(pubs[0], java.security.spec.ECPublicKeySpec.class).getW());
        assertArrayEquals(privSpec.getExp(),
                ours.getKeySpec(ours.generatePrivate(privSpec), javax.security.spec.ECPrivateKeySpec.class).getExp());
    }

    @ParameterizedTest
    @ValueSource(strings = {"secp256r1", "sect163k1"})
    void namedCurveParametersEncodeAndDecodeLikeSunEC(String curve) throws Exception {
        AlgorithmParameters sun = AlgorithmParameters.getInstance("EC", "SunEC");
        sun.init(new ECGenParameterSpec(curve));
        AlgorithmParameters ours = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
        ours.init(new ECGenParameterSpec(curve));
        // The named-curve DER encodings must be byte-identical, and decoding SunEC's bytes must
        // give the same curve values and the same name.
        assertArrayEquals(sun.getEncoded(), ours.getEncoded());

        AlgorithmParameters decoded = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
        decoded.init(sun.getEncoded());
        assertSameCurve(sun.getParameterSpec(ECParameterSpec.class), decoded.getParameterSpec(ECParameterSpec.class));
        assertEquals(sun.getParameterSpec(ECGenParameterSpec.class).getName(),
                decoded.getParameterSpec(ECGenParameterSpec.class).getName());
    }

    /**
     * A named binary curve of the size if one is listed, else the prime curve; the values must be
     * those of the curve its OID names. Uninitialized: sect163k1.
     */
    @ParameterizedTest
    @CsvSource({"163, true", "233, true", "256, false", "521, false", "0, true"})
    void curveChosenBySizeGivesUsableParameters(int size, boolean binary) throws Exception {
        AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("ECDSA", "Zalmerix");
        // Size 0 leaves the generator uninitialized so that its default curve is tested.
        if (size != 0) {
            gen.init(size);
        }
        AlgorithmParameters params = gen.generateParameters();
        ECParameterSpec spec = params.getParameterSpec(ECParameterSpec.class);
        String oid = params.getParameterSpec(ECGenParameterSpec.class).getName();
        assertSameCurve(sunParams(oid), spec);
        assertEquals(size == 0 ? 163 : size, spec.getCurve().getField().getFieldSize());
        assertEquals(binary, spec.getCurve().getField() instanceof ECFieldF2m);
        if (size == 0) {
            // With no size given, the chosen parameters must name the identifier the method
            // comment gives for sect163k1.
            assertEquals("1.3.132.0.1", oid);
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "Zalmerix");
        kpg.initialize(spec);
        KeyPair kp = kpg.generateKeyPair();
        assertSameCurve(spec, ((ECPublicKey) kp.getPublic()).getParams());
        assertEquals(multiply(spec, spec.getGenerator(), ((ECPrivateKey) kp.getPrivate()).getS()),
                ((ECPublicKey) kp.getPublic()).getW());
        // Initializing the key pair generator by size alone must select the same curve as the
        // parameter generator did.
        if (size != 0) {
            kpg.initialize(size);
            assertSameCurve(spec, ((ECPublicKey) kpg.generateKeyPair().getPublic()).getParams());
        }
    }

    @Test
    void unknownCurveRefused() throws Exception {
        ECGenParameterSpec unknown = new ECGenParameterSpec("secp999r1");
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> KeyPairGenerator.getInstance("EC", "Zalmerix").initialize(unknown));
        assertThrows(InvalidParameterSpecException.class,
                () -> AlgorithmParameters.getInstance("ECDSA", "Zalmerix").init(unknown));
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> AlgorithmParameterGenerator.getInstance("ECDSA", "Zalmerix").init(unknown));
        // A bit size with no listed curve is refused with IllegalArgumentException, not with a
        // checked exception.
        assertThrows(IllegalArgumentException.class,
                () -> KeyPairGenerator.getInstance("EC", "Zalmerix").initialize(100));
    }

    private static <K extends Key> K assertOurs(K key) {
        // A class name under the provider's package marks a key as the provider's own. The key is
        // returned so the call can sit inside another expression.
        assertTrue(key.getClass().getName().startsWith("com.zalmerix."), key.getClass().getName());
        return key;
    }

    private static void assertSameCurve(ECParameterSpec expected, ECParameterSpec actual) {
        // The curve, generator, order and cofactor are compared one by one rather than comparing
        // the two spec objects.
        assertEquals(expected.getCurve(), actual.getCurve());
        assertEquals(expected.getGenerator(), actual.getGenerator());
        assertEquals(expected.getOrder(), actual.getOrder());
        assertEquals(expected.getCofactor(), actual.getCofactor());
    }

    private static ECParameterSpec sunParams(String curve) throws Exception {
        AlgorithmParameters ap = AlgorithmParameters.getInstance("EC", "SunEC");
        ap.init(new ECGenParameterSpec(curve));
        return ap.getParameterSpec(ECParameterSpec.class);
    }

    private static KeyPair sunKeyPair(String curve) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "SunEC");
        kpg.initialize(new ECGenParameterSpec(curve));
        return kpg.generateKeyPair();
    }

    /**
     * Always returns 32 bytes. A 33-byte toByteArray result, carrying a leading zero sign byte,
     * keeps its last 32 bytes, and shorter values are padded with zeros on the left.
     */
    private static byte[] bytes(BigInteger n) {
        byte[] b = n.toByteArray();
        byte[] out = new byte[32];
        int len = Math.min(b.length, 32);
        System.arraycopy(b, b.length - len, out, 32 - len, len);
        return out;
    }

    // Affine arithmetic on y^2 = x^3 + ax + b over F_p and y^2 + xy = x^3 + ax^2 + b over F_2^m,
    // field elements as BigIntegers (binary polynomials for F_2^m).

    static ECPoint multiply(ECParameterSpec p, ECPoint g, BigInteger k) {
        // Left-to-right double-and-add, starting from infinity, so k = 0 returns infinity. For k =
        // 5 (binary 101) r goes from infinity to G, then 2G, then 4G + G = 5G.
        ECPoint r = ECPoint.POINT_INFINITY;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            r = add(p, r, r);
            if (k.testBit(i)) {
                r = add(p, r, g);
            }
        }
        return r;
    }

    private static ECPoint add(ECParameterSpec p, ECPoint s, ECPoint t) {
        // Infinity is the identity, so either operand being infinity returns the other.
        if (s.equals(ECPoint.POINT_INFINITY)) {
            return t;
        }
        if (t.equals(ECPoint.POINT_INFINITY)) {
            return s;
        }
        BigInteger x1 = s.getAffineX(), y1 = s.getAffineY(), x2 = t.getAffineX(), y2 = t.getAffineY();
        BigInteger a = p.getCurve().getA();
        if (p.getCurve().getField() instanceof ECFieldFp) {
            BigInteger q = ((ECFieldFp) p.getCurve().getField()).getP();
            BigInteger l;
            if (x1.equals(x2)) {
                // Equal x with different y means the points are inverses. Doubling a point with y
                // = 0 gives a vertical tangent. Both cases sum to infinity.
                if (!y1.equals(y2) || y1.signum() == 0) {
                    return ECPoint.POINT_INFINITY;
                }
                // The tangent slope is (3x^2 + a) / (2y). The chord slope on the other branch is
                // (y2 - y1) / (x2 - x1), each division done as a multiplication by the inverse mod
                // q.
                l = x1.pow(2).multiply(BigInteger.valueOf(3)).add(a).multiply(y1.shiftLeft(1).modInverse(q));
            } else {
                l = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(q));
            }
            l = l.mod(q);
            // x3 = l^2 - x1 - x2 and y3 = l(x1 - x3) - y1, all reduced mod q.
            BigInteger x3 = l.pow(2).subtract(x1).subtract(x2).mod(q);
            return new ECPoint(x3, l.multiply(x1.subtract(x3)).subtract(y1).mod(q));
        }
        BigInteger f = ((ECFieldF2m) p.getCurve().getField()).getReductionPolynomial();
        BigInteger l, x3;
        if (x1.equals(x2)) {
            // On the binary curve -P is (x, x + y), so equal x with different y means inverse
            // points. A point with x = 0 doubles to infinity.
            if (!y1.equals(y2) || x1.signum() == 0) {
                return ECPoint.POINT_INFINITY;
            }
            // Doubling: l = x + y/x and x3 = l^2 + l + a. Addition: l = (y1 + y2)/(x1 + x2) and x3
            // = l^2 + l + x1 + x2 + a. Addition in F_2^m is XOR.
            l = x1.xor(mul2(y1, inv2(x1, f), f));
            x3 = mul2(l, l, f).xor(l).xor(a);
        } else {
            l = mul2(y1.xor(y2), inv2(x1.xor(x2), f), f);
            x3 = mul2(l, l, f).xor(l).xor(x1).xor(x2).xor(a);
        }
        // y3 = l(x1 + x3) + x3 + y1 for both doubling and addition.
        return new ECPoint(x3, mul2(l, x1.xor(x3), f).xor(x3).xor(y1));
    }

    private static BigInteger mul2(BigInteger u, BigInteger v, BigInteger f) {
        // A carry-less product is formed first by XOR-ing shifted copies of u. Each pass of the
        // loop below then cancels the top bit by XOR-ing f shifted up to it, until the degree is
        // below m. For example, with f = x^3 + x + 1, x^2 * x^2 = x^4 reduces to x^2 + x.
        BigInteger r = BigInteger.ZERO;
        for (int i = 0; i < v.bitLength(); i++) {
            if (v.testBit(i)) {
                r = r.xor(u.shiftLeft(i));
            }
        }
        int m = f.bitLength() - 1;
        while (r.bitLength() > m) {
            r = r.xor(f.shiftLeft(r.bitLength() - 1 - m));
        }
        return r;
    }

    private static BigInteger inv2(BigInteger a, BigInteger f) {
        // Binary extended Euclid with g1*a ≡ u and g2*a ≡ v (mod f) kept true throughout. Each
        // step cancels u's top bit with a shifted v, swapping the pairs when v has higher degree.
        // When u reaches 1, g1 is the inverse. a must be nonzero and reduced mod f.
        BigInteger u = a, v = f, g1 = BigInteger.ONE, g2 = BigInteger.ZERO;
        while (!u.equals(BigInteger.ONE)) {
            int j = u.bitLength() - v.bitLength();
            if (j < 0) {
                BigInteger t = u; u = v; v = t;
                t = g1; g1 = g2; g2 = t;
                j = -j;
            }
            u = u.xor(v.shiftLeft(j));
            g1 = g1.xor(g2.shiftLeft(j));
        }
        return g1;
    }
}
