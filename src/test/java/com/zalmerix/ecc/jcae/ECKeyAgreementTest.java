/*
 * Tests the provider's ECDH and ECMQV key agreements. Raw secrets are compared with SunEC and with
 * curve arithmetic from ECKeyTest, including the cofactor variants. KDF outputs are recomputed
 * with JDK digests under conformance 16 and 32, and MQV is checked for symmetry between parties
 * and against its formula. Reuse after generateSecret and refusal of wrong keys and call orders
 * are also covered. conform installs a thread-local SystemConfig, and restore clears it after
 * every test.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.security.spec.SharedInfoParameterSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ECKeyAgreementTest {

    private static final byte[] INFO = "shared info".getBytes();

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    @AfterEach
    void restore() {
        // Clearing after each test keeps a conformance setting from one parameterized case from
        // reaching the next case.
        SystemConfig.clearCurrentThreadSystemConfig();
    }

    @ParameterizedTest
    @CsvSource({"RawECDH, Zalmerix", "RawECDH, SunEC", "RawECDHwithCF, SunEC"})
    void rawSecretEqualsSunEC(String alg, String keys) throws Exception {
        // Party a's keys come from the listed provider and party b's always from SunEC, so mixed
        // key classes are exercised. P-256 has cofactor 1, so the CF variant must give the same
        // secret as plain ECDH.
        KeyPair a = ECDSATest.keyPair(keys, "secp256r1"), b = ECDSATest.keyPair("SunEC", "secp256r1");
        KeyAgreement sun = KeyAgreement.getInstance("ECDH", "SunEC");
        sun.init(a.getPrivate());
        sun.doPhase(b.getPublic(), true);
        byte[] expected = sun.generateSecret();
        assertArrayEquals(expected, agree(alg, a.getPrivate(), b.getPublic(), null));
        assertArrayEquals(expected, agree(alg, b.getPrivate(), a.getPublic(), null));
    }

    /** K-233 has cofactor 4: the CF variants use (4d mod n)Q, the others dQ. */
    @ParameterizedTest
    @CsvSource({"RawECDH, 1", "RawECDHwithCF, 4"})
    void cofactorOnBinaryCurve(String alg, int h) throws Exception {
        KeyPair a = ECDSATest.keyPair("Zalmerix", "sect233k1"), b = ECDSATest.keyPair("Zalmerix", "sect233k1");
        // x(a, dA*dB*h) is the x-coordinate of h*dA*dB*G, which equals h*dA*QB. With h = 1 this is
        // plain ECDH, and with h = 4 it is the cofactor form.
        assertArrayEquals(x(a, s(a).multiply(s(b)).multiply(BigInteger.valueOf(h))),
                agree(alg, a.getPrivate(), b.getPublic(), null));
    }

    /**
     * The KDF of the raw secret Z: Hash(Z || info) by default (conformance 16), the X9.63 / SEC 1
     * Hash(Z || 00000001 || info) under conformance 32. Shared info of an earlier init is not kept.
     */
    @ParameterizedTest
    @CsvSource({"ECDH, SHA-1, 16", "ECDHwithCF, SHA-1, 32", "ECDHwithKDFSHA224, SHA-224, 16",
        "ECDHwithKDFSHA256, SHA-256, 32", "ECDHwithKDFSHA384, SHA-384, 16", "ECDHwithCFwithKDFSHA512, SHA-512, 32",
        "ECDHwithCFwithKDFSHA256, SHA-256, 16"})
    void kdfOfRawSecret(String alg, String digest, int conformance) throws Exception {
        conform(conformance);
        KeyPair a = ECDSATest.keyPair("Zalmerix", "secp256r1"), b = ECDSATest.keyPair("SunEC", "secp256r1");
        // The raw secret Z is taken from RawECDH and is valid for the CF names too, because the
        // cofactor is 1 on P-256.
        byte[] z = agree("RawECDH", a.getPrivate(), b.getPublic(), null);
        KeyAgreement ka = KeyAgreement.getInstance(alg, "Zalmerix");
        ka.init(a.getPrivate(), new SharedInfoParameterSpec(new byte[][] {INFO}));
        ka.doPhase(b.getPublic(), true);
        byte[] key = ka.generateSecret();
        assertArrayEquals(kdf(digest, conformance, z, INFO), key);
        assertArrayEquals(key, agree(alg, b.getPrivate(), a.getPublic(), INFO));
        // Re-initializing without a spec must drop INFO. generateSecret(buf, 3) must write the key
        // at offset 3 and return its length.
        ka.init(a.getPrivate());
        ka.doPhase(b.getPublic(), true);
        byte[] buf = new byte[key.length + 5];
        assertEquals(key.length, ka.generateSecret(buf, 3));
        assertArrayEquals(kdf(digest, conformance, z, null), Arrays.copyOfRange(buf, 3, 3 + key.length));
    }

    /**
     * MQV (SEC 1 3.4) with static keys of SunEC and ephemeral ones of the provider: the raw secret
     * is x(h * sA * sB * G), s = d2 + avf(Q2) * d1, avf(Q) = x mod 2^ceil(f/2), plus 2^ceil(f/2)
     * under conformance 32 only.
     */
    @ParameterizedTest
    @CsvSource({"secp256r1, 16", "secp256r1, 32", "sect233k1, 32"})
    void mqvBothPartiesAndCurveArithmetic(String curve, int conformance) throws Exception {
        conform(conformance);
        // SunEC has no binary curves, so on sect curves the static pairs also come from the
        // provider.
        String statics = curve.startsWith("sect") ? "Zalmerix" : "SunEC";
        KeyPair a1 = ECDSATest.keyPair(statics, curve), b1 = ECDSATest.keyPair(statics, curve);
        KeyPair a2 = ECDSATest.keyPair("Zalmerix", curve), b2 = ECDSATest.keyPair("Zalmerix", curve);
        byte[] raw = mqv(ka("RawECMQV"), a1, a2, b1, b2, null);
        // Swapping which party is "own" and which is "other" must give the same raw secret.
        assertArrayEquals(raw, mqv(ka("RawECMQV"), b1, b2, a1, a2, null));
        ECParameterSpec p = ((ECPublicKey) a1.getPublic()).getParams();
        BigInteger h = BigInteger.valueOf(p.getCofactor());
        // The expected secret is x(h * sA * sB * G), where each implicit signature combines a
        // party's ephemeral and static private keys.
        assertArrayEquals(x(a1, h.multiply(implicit(a1, a2, conformance)).multiply(implicit(b1, b2, conformance))), raw);

        KeyAgreement ka = ka("ECMQVwithKDFSHA256");
        byte[] key = mqv(ka, a1, a2, b1, b2, INFO);
        assertArrayEquals(kdf("SHA-256", conformance, raw, INFO), key);
        assertArrayEquals(key, mqv(ka("ECMQVwithKDFSHA256"), b1, b2, a1, a2, INFO));
        // The same agreement object, already used once with INFO, is run again without shared
        // info. Its KDF input must then contain no info.
        assertArrayEquals(kdf("SHA-256", conformance, raw, null), mqv(ka, a1, a2, b1, b2, null));
        // The plain ECMQV name derives with SHA-1.
        assertArrayEquals(kdf("SHA-1", conformance, raw, null), mqv(ka("ECMQV"), b1, b2, a1, a2, null));
    }

    /** After generateSecret an ECMQV agreement takes its phases again. */
    @Test
    void mqvRunsAgainAfterGenerateSecret() throws Exception {
        KeyPair a1 = ECDSATest.keyPair("Zalmerix", "secp256r1"), a2 = ECDSATest.keyPair("Zalmerix", "secp256r1");
        KeyPair b1 = ECDSATest.keyPair("Zalmerix", "secp256r1"), b2 = ECDSATest.keyPair("Zalmerix", "secp256r1");
        KeyAgreement ka = ka("ECMQV");
        byte[] first = mqv(ka, a1, a2, b1, b2, null);
        // Without calling init again, the instance takes the same five phases after generateSecret
        // and must produce the first secret once more.
        for (Key k : new Key[] {a1.getPublic(), a2.getPrivate(), a2.getPublic(), b1.getPublic()}) {
            ka.doPhase(k, false);
        }
        ka.doPhase(b2.getPublic(), true);
        assertArrayEquals(first, ka.generateSecret());
    }

    @Test
    void wrongKeysAndOrderRefused() throws Exception {
        KeyPair a = ECDSATest.keyPair("Zalmerix", "secp256r1");
        KeyAgreement dh = KeyAgreement.getInstance("ECDH", "Zalmerix");
        assertThrows(InvalidKeyException.class, () -> dh.init(a.getPublic()));
        dh.init(a.getPrivate());
        // generateSecret before any phase is an illegal state, and a private key given as a phase
        // is refused as a key.
        assertThrows(IllegalStateException.class, () -> dh.generateSecret());
        assertThrows(InvalidKeyException.class, () -> dh.doPhase(a.getPrivate(), true));
        KeyAgreement mqv = KeyAgreement.getInstance("ECMQV", "Zalmerix");
        // MQV refuses phases before init. It then expects its phases in order: own static public,
        // own ephemeral private, and so on. A private key where a public one is due is refused,
        // and a second public key where the ephemeral private is due is refused too. A secret
        // requested before the final phase is an illegal state.
        assertThrows(IllegalStateException.class, () -> mqv.doPhase(a.getPublic(), false));
        mqv.init(a.getPrivate());
        assertThrows(InvalidKeyException.class, () -> mqv.doPhase(a.getPrivate(), false));
        mqv.doPhase(a.getPublic(), false);
        assertThrows(InvalidKeyException.class, () -> mqv.doPhase(a.getPublic(), false));
        assertThrows(IllegalStateException.class, () -> mqv.generateSecret());
    }

    private static byte[] agree(String alg, Key priv, Key pub, byte[] info) throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance(alg, "Zalmerix");
        // With no info, init receives null parameters.
        ka.init(priv, info == null ? null : new SharedInfoParameterSpec(new byte[][] {info}));
        ka.doPhase(pub, true);
        return ka.generateSecret();
    }

    /** Own static and ephemeral pairs, then the other party's public keys, in the order ECMQVSpi takes them. */
    private static byte[] mqv(KeyAgreement ka, KeyPair own1, KeyPair own2, KeyPair other1, KeyPair other2,
            byte[] info) throws Exception {
        if (info == null) {
            ka.init(own1.getPrivate());
        } else {
            ka.init(own1.getPrivate(), new SharedInfoParameterSpec(new byte[][] {info}));
        }
        for (Key k : new Key[] {own1.getPublic(), own2.getPrivate(), own2.getPublic(), other1.getPublic()}) {
            ka.doPhase(k, false);
        }
        ka.doPhase(other2.getPublic(), true);
        return ka.generateSecret();
    }

    private static KeyAgreement ka(String alg) throws Exception {
        return KeyAgreement.getInstance(alg, "Zalmerix");
    }

    /**
     * half is ceil(bitLength(n) / 2), so for a 256-bit order it is 128. avf is x mod 2^half. Under
     * conformance 32 bit half is set as well, which adds 2^half because avf is below it. The
     * result is the ephemeral private key plus avf times the static private key.
     */
    private static BigInteger implicit(KeyPair k1, KeyPair k2, int conformance) {
        ECParameterSpec p = ((ECPublicKey) k1.getPublic()).getParams();
        int half = (p.getOrder().bitLength() + 1) / 2;
        BigInteger x = ((ECPublicKey) k2.getPublic()).getW().getAffineX();
        BigInteger avf = x.mod(BigInteger.ONE.shiftLeft(half));
        if (conformance == 32) {
            avf = avf.setBit(half);
        }
        return s(k2).add(avf.multiply(s(k1)));
    }

    private static BigInteger s(KeyPair kp) {
        return ((ECPrivateKey) kp.getPrivate()).getS();
    }

    /** x(kG) as field-size bytes. */
    private static byte[] x(KeyPair onCurve, BigInteger k) {
        ECParameterSpec p = ((ECPublicKey) onCurve.getPublic()).getParams();
        // k is reduced mod n first, and the result is padded or cut to the field's byte length.
        // For example, P-256 always gets 32 bytes, and the sign byte toByteArray may add is
        // dropped.
        byte[] b = ECKeyTest.multiply(p, p.getGenerator(), k.mod(p.getOrder())).getAffineX().toByteArray();
        int len = (p.getCurve().getField().getFieldSize() + 7) / 8;
        byte[] out = new byte[len];
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }

    /**
     * A single hash block: Z, then the 4-byte counter 1 only under conformance 32, then info if
     * given. Every digest used here is longer than nothing else is needed, so one block is the
     * whole key.
     */
    private static byte[] kdf(String digest, int conformance, byte[] z, byte[] info) throws Exception {
        MessageDigest md = MessageDigest.getInstance(digest);
        md.update(z);
        if (conformance == 32) {
            md.update(new byte[] {0, 0, 0, 1});
        }
        if (info != null) {
            md.update(info);
        }
        return md.digest();
    }

    /**
     * Installs a fresh default config with the given conformance for the current thread only.
     * restore removes it after the test.
     */
    private static void conform(int conformance) {
        SystemConfig sc = SystemConfig.getNewDefaultInstance();
        sc.setConformance(conformance);
        SystemConfig.setCurrentThreadSystemConfig(sc);
    }
}
