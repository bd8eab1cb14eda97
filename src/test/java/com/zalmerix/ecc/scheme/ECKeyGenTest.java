/*
 * Checks that keys from the "KEYGEN" scheme satisfy Q = d*G and pass public-key validation, on
 * prime and binary curves. For prime curves the reference is a plain BigInteger affine
 * multiplication defined here. For binary curves the reference is F2mPoint's own multiply. Further
 * tests pin single field and point operations, the n*G result, the rejection of an altered point,
 * and each listed curve's constants against SunEC's data.
 */
package com.zalmerix.ecc.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.provider.F2mElement;
import com.zalmerix.ecc.provider.F2mPoint;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.CryptoManager;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** EC key generation through the scheme registry ("KEYGEN", as jcae/ECKPGenSpi drives it) and the curve data. */
class ECKeyGenTest {

    /**
     * Reads the bytes as an unsigned big-endian magnitude, so a first byte of 0x80 or more still
     * gives a positive number.
     */
    private static BigInteger num(byte[] b) {
        return new BigInteger(1, b);
    }

    private static ECKey[] generate(ECParams params) {
        // Each call makes a fresh key generator from the registry and seeds it with a new
        // SecureRandom. The tests read element 0 of the result as the private key and element 1 as
        // the public key.
        CryptoTransform kg = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYGEN");
        kg.init(5, new Object[]{params}, new SecureRandom());
        return (ECKey[]) kg.transformToObject(null, 0, 0, true);
    }

    /** Affine k*P on y^2 = x^3 + ax + b mod p, written out with BigInteger. */
    private static BigInteger[] fpMultiply(BigInteger k, BigInteger[] pt, BigInteger a, BigInteger p) {
        // r == null stands for the point at infinity, which fpAdd treats as the identity. Bits are
        // read from the top: each step doubles, then adds P if the bit is set. For k = 5 (binary
        // 101) r goes P, 2P, 4P, 5P. For k = 0 the loop does not run and null comes back.
        BigInteger[] r = null;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            r = fpAdd(r, r, a, p);
            if (k.testBit(i)) r = fpAdd(r, pt, a, p);
        }
        return r;
    }

    private static BigInteger[] fpAdd(BigInteger[] s, BigInteger[] t, BigInteger a, BigInteger p) {
        // Either operand being infinity returns the other one, which lets the ladder start from
        // null.
        if (s == null) return t;
        if (t == null) return s;
        BigInteger l;
        if (s[0].equals(t[0])) {
            // The same x with y values that sum to 0 mod p means t = -s, or doubling a point with
            // y = 0, so the sum is infinity.
            if (s[1].add(t[1]).mod(p).signum() == 0) return null;
            // Tangent slope (3x^2 + a) / 2y. The division is a multiply by the inverse mod p, and
            // the result is reduced afterwards.
            l = s[0].pow(2).multiply(BigInteger.valueOf(3)).add(a).multiply(s[1].shiftLeft(1).modInverse(p));
        } else {
            // Chord slope (y2 - y1) / (x2 - x1). Equal x values never get here, so the inverse
            // exists for prime p.
            l = t[1].subtract(s[1]).multiply(t[0].subtract(s[0]).modInverse(p));
        }
        l = l.mod(p);
        BigInteger x = l.pow(2).subtract(s[0]).subtract(t[0]).mod(p);
        // y3 = l(x1 - x3) - y1. mod p puts both coordinates back in [0, p).
        return new BigInteger[]{x, l.multiply(s[0].subtract(x)).subtract(s[1]).mod(p)};
    }

    @ParameterizedTest
    @ValueSource(strings = {"P-256", "P-521"})
    void primeCurvePublicKeyIsPrivateTimesG(String curve) {
        FpParams params = (FpParams) CurveList.byName(curve);
        ECKey[] keys = generate(params);
        BigInteger d = num(((ECPrivateKey) keys[0]).getExp());
        ECPublicKey pub = (ECPublicKey) keys[1];
        BigInteger p = num(params.getPrime()), a = num(params.getA()), b = num(params.getB());
        BigInteger x = num(pub.getX()), y = num(pub.getY());
        // The expected point is computed independently of the library, from the curve's base point
        // and the generated secret.
        BigInteger[] expected = fpMultiply(d, new BigInteger[]{num(params.getPoint().getX()),
                num(params.getPoint().getY())}, a, p);
        assertEquals(expected[0], x);
        assertEquals(expected[1], y);
        // Also checks that the returned point satisfies y^2 = x^3 + ax + b.
        assertEquals(y.pow(2).mod(p), x.pow(3).add(a.multiply(x)).add(b).mod(p));
        // Passes when validation returns without an exception.
        ECKeyFactory.validatePublicKey((ECPublicKeySpec) pub);
    }

    /** The ladder of the registered binary point class against the affine windowed multiplication of F2mPoint. */
    @ParameterizedTest
    @ValueSource(strings = {"sect163k1", "sect233k1", "sect283r1"})
    void binaryCurvePublicKeyIsPrivateTimesG(String curve) {
        ECParams params = CurveList.byName(curve);
        ECKey[] keys = generate(params);
        ECPublicKey pub = (ECPublicKey) keys[1];
        // The reference point is built with field elements from the base point's own factory, so
        // both sides work in the same binary field.
        FFFactory f = ((PointSpec) params.getPoint()).getFactory();
        F2mPoint g = new F2mPoint(f.fromBytes(params.getPoint().getX()), f.fromBytes(params.getPoint().getY()),
                new ECCurve(f.fromBytes(params.getA()), f.fromBytes(params.getB()), null));
        F2mPoint q = (F2mPoint) g.multiply(num(((ECPrivateKey) keys[0]).getExp()));
        // Coordinates are compared as unsigned integers, which ignores any difference in byte
        // length or leading zeros.
        assertEquals(num(q.getX().toBytes()), num(pub.getX()));
        assertEquals(num(q.getY().toBytes()), num(pub.getY()));
        ECKeyFactory.validatePublicKey((ECPublicKeySpec) pub);
    }

    /** Over GF(2^7) = F2[z]/(z^7 + z + 1), y^2 + xy = x^3 + x^2 + 38: doubling (31, 53) gives (37, 1). */
    @Test
    void binaryDoublingWhoseYIsOne() {
        // 0x83 has bits 7, 1 and 0 set, which is the reduction polynomial z^7 + z + 1.
        BigInteger f = BigInteger.valueOf(0x83);
        ECCurve c = new ECCurve(new F2mElement(BigInteger.ONE, f), new F2mElement(BigInteger.valueOf(38), f), null);
        F2mPoint p = new F2mPoint(new F2mElement(BigInteger.valueOf(31), f), new F2mElement(BigInteger.valueOf(53), f), c);
        F2mPoint d = (F2mPoint) p.doublePoint();
        assertEquals(BigInteger.valueOf(37), d.getX().toBigInteger());
        assertEquals(BigInteger.ONE, d.getY().toBigInteger());
    }

    /** The registered GF(p) element's inverse is reduced mod p, also where the last coefficient reaches p (P-521). */
    @Test
    void primeFieldInverseIsReduced() throws Exception {
        byte[] prime = ((FpParams) CurveList.byName("P-521")).getPrime();
        BigInteger p = num(prime);
        BigInteger x = new BigInteger("1c50ef0ec965a2c45d24e5a47c32e9d9bc30039e4f9723fe30803b7c0dec205d98a991e0c113c4a6"
                + "0a38a7440149c0dc226fbc453eda0d5dbc2445bca74b3e23528", 16);
        // A standalone GF(p) factory set up with only the P-521 prime. Its inverse is checked
        // against BigInteger.modInverse.
        FFFactory f = FFFactory.create("FP");
        f.setup(prime, (byte[][]) null);
        FF e = f.fromBytes(x.toByteArray());
        assertEquals(x.modInverse(p), e.inverse().toBigInteger());
    }

    /** n*G through the registered projective point class is the point at infinity, read as (0, 0). */
    @Test
    void orderTimesGeneratorIsInfinity() throws Exception {
        ECParams params = CurveList.byName("P-256");
        ECA inf = ECFactory.fromParams(params).newCurve().multiply(num(params.getPointOrder()));
        // The point at infinity must equal its own negation.
        assertEquals(inf, inf.invert());
        assertEquals(BigInteger.ZERO, inf.getX().toBigInteger());
        assertEquals(BigInteger.ZERO, inf.getY().toBigInteger());
    }

    @Test
    void publicKeyValidationRejectsPointOffCurve() {
        ECParams params = CurveList.byName("sect233k1");
        ECPublicKey pub = (ECPublicKey) generate(params)[1];
        byte[] y = pub.getY();
        // Flips the lowest bit of y. In GF(2^m) that adds 1 to y, and the result is expected to
        // lie off the curve.
        y[y.length - 1] ^= 1;
        ECPublicKeySpec bad = new ECPublicKeySpec(0, 0, new PointSpec(pub.getX(), y, params), params);
        // Validation reports the bad point by throwing IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ECKeyFactory.validatePublicKey(bad));
    }

    /** Every listed curve loads; G is on the curve and n*G = O; the SEC 2 curves equal the JDK's data. */
    @ParameterizedTest
    @ValueSource(strings = {"secp160r1", "P-192", "P-224", "P-256", "P-384", "P-521", "sect163k1", "sect163r2",
        "sect233k1", "sect233r1", "sect239k1", "sect283k1", "sect283r1", "K-409", "B-409", "K-571", "B-571",
        "1.2.840.10045.3.0.1"})
    void curveDataValid(String curve) throws Exception {
        ECParams params = CurveList.byName(curve);
        // The base point is run through the same validation as a public key.
        ECKeyFactory.validatePublicKey(new ECPublicKeySpec(0, 0, params.getPoint(), params));
        // Curves under the 1.2.840.10045.3.0 OID prefix are checked only by the validation above;
        // SunEC's data is not consulted for them.
        if (curve.startsWith("1.2.840.10045.3.0")) return;
        // This requires the SunEC provider, and it looks the curve up by the OID stored in params.
        AlgorithmParameters ap = AlgorithmParameters.getInstance("EC", "SunEC");
        ap.init(new ECGenParameterSpec(params.getOID()));
        ECParameterSpec jdk = ap.getParameterSpec(ECParameterSpec.class);
        assertEquals(jdk.getCurve().getA(), num(params.getA()));
        assertEquals(jdk.getCurve().getB(), num(params.getB()));
        assertEquals(jdk.getGenerator().getAffineX(), num(params.getPoint().getX()));
        assertEquals(jdk.getGenerator().getAffineY(), num(params.getPoint().getY()));
        assertEquals(jdk.getOrder(), num(params.getPointOrder()));
        assertEquals(jdk.getCofactor(), params.getCofactor());
        if (params instanceof F2mParams) {
            ECFieldF2m field = (ECFieldF2m) jdk.getCurve().getField();
            assertEquals(field.getM(), params.getSize());
            // Comparing the string forms checks the middle terms of the reduction polynomial by
            // content and order.
            assertEquals(Arrays.toString(field.getMidTermsOfReductionPolynomial()),
                    Arrays.toString(((F2mParams) params).getBasis()));
        } else {
            // The prime field size is compared in bits, then the prime itself.
            assertEquals(jdk.getCurve().getField().getFieldSize(), params.getSize());
            assertEquals(((java.security.spec.ECFieldFp) jdk.getCurve().getField()).getP(),
                    num(((FpParams) params).getPrime()));
        }
    }
}
