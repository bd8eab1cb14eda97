/*
 * Translates between the JDK's EC types (java.security.interfaces.EC*, java.security.spec.EC*)
 * and the provider's: jcae ECPublicKey/ECPrivateKey, com.zalmerix.ecc.interfaces.ECParams and
 * the javax.security.spec key specs. The provider's keys go out wrapped in JDKECPublicKey and
 * JDKECPrivateKey, and its curves as CurveSpec, which keeps the provider's parameters (and so the
 * curve OID) for the way back. Other JDK curves are matched against the named curves by value.
 */
package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.jcae.CurveList;
import com.zalmerix.ecc.jcae.ECF2mParams;
import com.zalmerix.ecc.jcae.ECFpParams;
import com.zalmerix.ecc.jcae.ECPrivateKey;
import com.zalmerix.ecc.jcae.ECPublicKey;
import com.zalmerix.ecc.jcae.Translator;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.KeySpec;

/**
 * Holds no state; every conversion goes through the static helpers below, and provider objects
 * wrapped on the way out are unwrapped unchanged on the way back.
 */
public final class JDK1_5Translator implements Translator {

    /**
     * Created when the class loads and shared by every getInstance call.
     */
    private static final Translator instance = new JDK1_5Translator();

    /** The names of the curves a JDK curve is matched against. */
    private static final String[] NAMED_CURVES = {
        "secp160r1", "secp192r1", "secp224r1", "secp256r1", "P-384", "P-521",
        "sect163k1", "sect163r2", "wTLS5", "sect233k1", "sect233r1", "sect239k1",
        "sect283k1", "sect283r1", "K-409", "B-409", "K-571", "B-571"};

    public static Translator getInstance() {
        return instance;
    }

    public Key translateECKey_1_5_to_1_3(Key key) {
        // A wrapper made by translateECKey_1_3_to_1_5 returns the very key it holds, so a round
        // trip gives back the original object.
        if (key instanceof JDKECPublicKey) {
            return ((JDKECPublicKey) key).key;
        }
        if (key instanceof JDKECPrivateKey) {
            return ((JDKECPrivateKey) key).key;
        }
        // The configured format and point compression are applied to every key built from a JDK
        // key.
        SystemConfig sc = SystemConfig.getConfig();
        if (key instanceof java.security.interfaces.ECPrivateKey) {
            java.security.interfaces.ECPrivateKey k = (java.security.interfaces.ECPrivateKey) key;
            // toByteArray uses two's complement: a 32-byte S with its top bit set gives 33 bytes
            // with a leading zero, and these are passed on as they are.
            return new ECPrivateKey(sc.getFormat(), k.getS().toByteArray(), toECParams(k.getParams()));
        }
        if (key instanceof java.security.interfaces.ECPublicKey) {
            java.security.interfaces.ECPublicKey k = (java.security.interfaces.ECPublicKey) key;
            ECParams params = toECParams(k.getParams());
            // Bytes per coordinate, rounded up: a 521-bit curve gives (521 + 7) >>> 3 = 66.
            int len = (params.getSize() + 7) >>> 3;
            return new ECPublicKey(sc.getFormat(), sc.getPtCompression(),
                    toBytes(k.getW().getAffineX(), len), toBytes(k.getW().getAffineY(), len), params);
        }
        // Keys of any other kind, EC or not, pass through unchanged.
        return key;
    }

    public Key translateECKey_1_3_to_1_5(Key key) {
        // No copy is made; the wrapper holds the provider key itself.
        if (key instanceof ECPublicKey) {
            return new JDKECPublicKey((ECPublicKey) key);
        }
        if (key instanceof ECPrivateKey) {
            return new JDKECPrivateKey((ECPrivateKey) key);
        }
        return key;
    }

    /**
     * Turns a JDK ECGenParameterSpec or ECParameterSpec into the provider's ECParams; anything
     * else, and a curve name the provider does not know, is returned as it is.
     */
    public AlgorithmParameterSpec translateECParams_1_5_to_1_3(Class converter, AlgorithmParameterSpec spec) {
        try {
            if (spec instanceof ECGenParameterSpec) {
                return CurveList.byName(((ECGenParameterSpec) spec).getName());
            }
            if (spec instanceof ECParameterSpec) {
                return (AlgorithmParameterSpec) toECParams((ECParameterSpec) spec);
            }
        } catch (IllegalArgumentException e) {
            // unknown curve: left for the caller to refuse
        }
        // Reached both for other spec types and for the caught failure.
        return spec;
    }

    /**
     * Gives the provider's curve as a JDK ECParameterSpec, or as an ECGenParameterSpec holding
     * its OID, when the requested class takes one; null otherwise.
     */
    public AlgorithmParameterSpec translateECParams_1_3_to_1_5(Class converter, AlgorithmParameterSpec spec) {
        if (!(spec instanceof ECParams)) {
            return null;
        }
        ECParams params = (ECParams) spec;
        // Checked before the named form, so a request for AlgorithmParameterSpec.class, a
        // supertype of both, gets the full ECParameterSpec.
        if (converter.isAssignableFrom(ECParameterSpec.class)) {
            return toJDK(params);
        }
        // Only a curve with an OID has a named form; an unnamed curve requested as
        // ECGenParameterSpec gives null.
        if (converter.isAssignableFrom(ECGenParameterSpec.class) && params.getOID() != null) {
            return new ECGenParameterSpec(params.getOID());
        }
        return null;
    }

    public KeySpec translateECKeySpec_1_5_to_1_3(KeySpec keySpec) {
        if (keySpec instanceof java.security.spec.ECPrivateKeySpec) {
            java.security.spec.ECPrivateKeySpec s = (java.security.spec.ECPrivateKeySpec) keySpec;
            // The private value is passed in two's complement form, so it may carry a leading zero
            // byte.
            return new javax.security.spec.ECPrivateKeySpec(s.getS().toByteArray(), toJavax(s.getParams()));
        }
        if (keySpec instanceof java.security.spec.ECPublicKeySpec) {
            java.security.spec.ECPublicKeySpec s = (java.security.spec.ECPublicKeySpec) keySpec;
            javax.security.spec.ECParameterSpec params = toJavax(s.getParams());
            // The coordinate length comes from the converted curve, as it does for keys above.
            int len = (params.getSize() + 7) >>> 3;
            return new javax.security.spec.ECPublicKeySpec(toBytes(s.getW().getAffineX(), len),
                    toBytes(s.getW().getAffineY(), len), params);
        }
        return keySpec;
    }

    public KeySpec translateECKeySpec_1_3_to_1_5(KeySpec keySpec) {
        if (keySpec instanceof javax.security.spec.ECPrivateKeySpec) {
            javax.security.spec.ECPrivateKeySpec s = (javax.security.spec.ECPrivateKeySpec) keySpec;
            // The bytes are read as unsigned, so a leading zero byte does no harm; the javax
            // parameters go through CurveList.convertParams into ECParams before toJDK is called.
            return new java.security.spec.ECPrivateKeySpec(new BigInteger(1, s.getExp()),
                    toJDK((ECParams) CurveList.convertParams(s.getParams())));
        }
        if (keySpec instanceof javax.security.spec.ECPublicKeySpec) {
            javax.security.spec.ECPublicKeySpec s = (javax.security.spec.ECPublicKeySpec) keySpec;
            return new java.security.spec.ECPublicKeySpec(
                    new ECPoint(new BigInteger(1, s.getX()), new BigInteger(1, s.getY())),
                    toJDK((ECParams) CurveList.convertParams(s.getParams())));
        }
        return keySpec;
    }

    private static javax.security.spec.ECParameterSpec toJavax(ECParameterSpec spec) {
        // Goes through toECParams, so CurveList.convertParams receives a CurveSpec's own
        // parameters or the matching named curve.
        return (javax.security.spec.ECParameterSpec) CurveList.convertParams(toECParams(spec), true);
    }

    /**
     * The provider's parameters for a JDK curve: those a CurveSpec carries, else the named curve
     * with the same field, coefficients, base point, order and cofactor, else an unnamed curve.
     */
    static ECParams toECParams(ECParameterSpec spec) {
        // Fast path for specs made by toJDK: the original provider parameters, OID included, come
        // back without any comparison.
        if (spec instanceof CurveSpec) {
            return ((CurveSpec) spec).params;
        }
        EllipticCurve curve = spec.getCurve();
        // The field size in bits filters the candidates before the more costly spec comparison.
        int size = curve.getField().getFieldSize();
        for (int i = 0; i < NAMED_CURVES.length; i++) {
            ECParams named;
            try {
                named = (ECParams) CurveList.byName(NAMED_CURVES[i]);
            } catch (IllegalArgumentException e) {
                // A name that CurveList does not know is skipped instead of failing the lookup.
                continue;
            }
            if (named.getSize() != size) {
                continue;
            }
            // The candidate is put into JDK form so that the comparison uses JDK value equality.
            ECParameterSpec c = toJDK(named);
            // All four must match; the first name that matches, in array order, is returned.
            if (c.getCurve().equals(curve) && c.getGenerator().equals(spec.getGenerator())
                    && c.getOrder().equals(spec.getOrder()) && c.getCofactor() == spec.getCofactor()) {
                return named;
            }
        }
        // No named curve matched, so unnamed parameters are built, with a, b and the base point
        // padded to the field's byte length.
        int len = (size + 7) >>> 3;
        byte[] a = toBytes(curve.getA(), len);
        byte[] b = toBytes(curve.getB(), len);
        byte[] gx = toBytes(spec.getGenerator().getAffineX(), len);
        byte[] gy = toBytes(spec.getGenerator().getAffineY(), len);
        // The order keeps toByteArray's two's complement form and is not padded, unlike the values
        // above.
        byte[] order = spec.getOrder().toByteArray();
        // Any field that is not ECFieldFp takes the F2m branch below.
        if (curve.getField() instanceof ECFieldFp) {
            byte[] p = ((ECFieldFp) curve.getField()).getP().toByteArray();
            return new ECFpParams(a, b, curve.getSeed(), gx, gy, order, spec.getCofactor(), p, null);
        }
        // The middle exponents of the reduction polynomial become the basis.
        int[] basis = ((ECFieldF2m) curve.getField()).getMidTermsOfReductionPolynomial();
        return new ECF2mParams(a, b, curve.getSeed(), gx, gy, order, spec.getCofactor(), size, basis, null);
    }

    static ECParameterSpec toJDK(ECParams params) {
        ECField field;
        // The prime is read as unsigned bytes.
        if (params instanceof FpParams) {
            field = new ECFieldFp(new BigInteger(1, ((FpParams) params).getPrime()));
        } else {
            int[] basis = ((F2mParams) params).getBasis();
            // Without a basis, the JDK field is built from the size alone, which the JDK treats as
            // a normal basis.
            field = basis == null ? new ECFieldF2m(params.getSize()) : new ECFieldF2m(params.getSize(), basis);
        }
        EllipticCurve curve = new EllipticCurve(field, new BigInteger(1, params.getA()),
                new BigInteger(1, params.getB()), params.getSeed());
        ECPoint g = new ECPoint(new BigInteger(1, params.getPoint().getX()),
                new BigInteger(1, params.getPoint().getY()));
        // Returns a CurveSpec rather than a plain ECParameterSpec, so toECParams can later recover
        // params directly.
        return new CurveSpec(curve, g, new BigInteger(1, params.getPointOrder()), params.getCofactor(), params);
    }

    /** Unsigned big-endian, left-padded with zeros to len bytes. */
    static byte[] toBytes(BigInteger n, int len) {
        byte[] b = n.toByteArray();
        // Any bytes at the front beyond len are skipped, which drops a leading sign byte; only the
        // low len bytes are kept.
        int off = (b.length > len) ? b.length - len : 0;
        byte[] out = new byte[len];
        // The copy is right-aligned: n = 255 with len = 3 gives toByteArray [00 FF], copied at
        // offset 1 to make [00 00 FF].
        System.arraycopy(b, off, out, len - (b.length - off), b.length - off);
        return out;
    }

    /** A JDK curve spec that keeps the provider's parameters it was made from. */
    static final class CurveSpec extends ECParameterSpec {
        /**
         * The provider parameters this spec was built from, read back by toECParams.
         */
        final ECParams params;

        CurveSpec(EllipticCurve curve, ECPoint g, BigInteger n, int h, ECParams params) {
            super(curve, g, n, h);
            this.params = params;
        }

        /**
         * A named curve prints as its OID; any other curve uses the JDK text.
         */
        public String toString() {
            return params.getOID() != null ? params.getOID() : super.toString();
        }
    }

    /** The provider's public key seen through the JDK's ECPublicKey interface. */
    static final class JDKECPublicKey implements java.security.interfaces.ECPublicKey {
        private static final long serialVersionUID = 2713540785219440173L;

        /**
         * Package-visible so that translateECKey_1_5_to_1_3 can unwrap it.
         */
        final ECPublicKey key;

        JDKECPublicKey(ECPublicKey key) {
            this.key = key;
        }

        public String getAlgorithm() {
            return key.getAlgorithm();
        }

        public String getFormat() {
            return key.getFormat();
        }

        public byte[] getEncoded() {
            return key.getEncoded();
        }

        /**
         * Builds a new CurveSpec on each call, so the result still leads back to the key's
         * parameters.
         */
        public ECParameterSpec getParams() {
            return toJDK(key.getECParams());
        }

        /**
         * Coordinates are read as unsigned big-endian bytes.
         */
        public ECPoint getW() {
            return new ECPoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY()));
        }
    }

    /** The provider's private key seen through the JDK's ECPrivateKey interface. */
    static final class JDKECPrivateKey implements java.security.interfaces.ECPrivateKey {
        private static final long serialVersionUID = -6418257331468592330L;

        final ECPrivateKey key;

        JDKECPrivateKey(ECPrivateKey key) {
            this.key = key;
        }

        public String getAlgorithm() {
            return key.getAlgorithm();
        }

        public String getFormat() {
            return key.getFormat();
        }

        public byte[] getEncoded() {
            return key.getEncoded();
        }

        public ECParameterSpec getParams() {
            return toJDK(key.getECParams());
        }

        /**
         * The private value is read as unsigned, which gives a non-negative S.
         */
        public BigInteger getS() {
            return new BigInteger(1, key.getExp());
        }
    }
}
