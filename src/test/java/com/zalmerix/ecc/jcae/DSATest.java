/*
 * Checks DSA signing, keys and parameters from the provider against the JDK's SUN provider. A
 * 1024-bit pair from each provider is generated once at class setup. Signatures made by one
 * provider are verified by the other, keys are decoded by both factories, and generated parameters
 * are checked as a group and passed through both encoders. The sign and verify helpers always
 * process the same fixed message.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DSATest {

    /**
     * Every sign and verify call in the helpers feeds these bytes, so a signature made in one step
     * verifies in another.
     */
    private static final byte[] MSG = "DSA interoperability message".getBytes();
    private static KeyPair ours;
    private static KeyPair jdk;

    @BeforeAll
    static void install() throws Exception {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "Zalmerix");
        kpg.initialize(1024);
        ours = kpg.generateKeyPair();
        KeyPairGenerator jkpg = KeyPairGenerator.getInstance("DSA", "SUN");
        jkpg.initialize(1024);
        jdk = jkpg.generateKeyPair();
    }

    /** SHA-256 is longer than q: only its leftmost 160 bits may be signed. */
    @ParameterizedTest
    @ValueSource(strings = {"SHA1withDSA", "SHA256withDSA"})
    void signsAndVerifiesWithTheJdk(String alg) throws Exception {
        KeyFactory jkf = KeyFactory.getInstance("DSA", "SUN");
        // The provider's public key is decoded by SUN's factory, so the JDK verifies with a key
        // object of its own.
        DSAPublicKey ourPub = (DSAPublicKey) jkf.generatePublic(
                new X509EncodedKeySpec(ours.getPublic().getEncoded()));
        assertTrue(verify(alg, "SUN", ourPub, sign(alg, "Zalmerix", ours)), alg + " ours -> JDK");
        // Here the provider verifies using the JDK's key object directly.
        assertTrue(verify(alg, "Zalmerix", jdk.getPublic(), sign(alg, "SUN", jdk)), alg + " JDK -> ours");
    }

    /** The JDK's default 2048-bit key has a 256-bit q: signature values longer than 20 bytes. */
    @Test
    void jdkDefaultKeyWithLongerQVerifiesBothWays() throws Exception {
        KeyPairGenerator jkpg = KeyPairGenerator.getInstance("DSA", "SUN");
        jkpg.initialize(2048);
        KeyPair big = jkpg.generateKeyPair();
        // SUN signs and the provider verifies; in the next line the provider signs with the JDK's
        // private key and SUN verifies.
        assertTrue(verify("SHA256withDSA", "Zalmerix", big.getPublic(), sign("SHA256withDSA", "SUN", big)));
        assertTrue(verify("SHA256withDSA", "SUN", big.getPublic(), sign("SHA256withDSA", "Zalmerix", big)));
    }

    @Test
    void rawDsaOverAHashIsVerifiedByNoneWithDsa() throws Exception {
        // SHA-1 gives 20 bytes; RawDSA and NONEwithDSA both take their input as the already-hashed
        // value, so the two must agree on it.
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(MSG);
        Signature s = Signature.getInstance("RawDSA", "Zalmerix");
        s.initSign(ours.getPrivate());
        s.update(hash);
        byte[] sig = s.sign();
        Signature v = Signature.getInstance("NONEwithDSA", "SUN");
        v.initVerify(ours.getPublic());
        v.update(hash);
        assertTrue(v.verify(sig));
    }

    @Test
    void changedSignatureOrMessageIsRefused() throws Exception {
        byte[] sig = sign("SHA1withDSA", "Zalmerix", ours);
        // Flipping the low bit of the last signature byte must make verification fail; the second
        // flip restores the signature.
        sig[sig.length - 1] ^= 1;
        assertFalse(verify("SHA1withDSA", "Zalmerix", ours.getPublic(), sig));
        sig[sig.length - 1] ^= 1;
        Signature v = Signature.getInstance("SHA1withDSA", "Zalmerix");
        v.initVerify(ours.getPublic());
        // The restored signature, checked over the message minus its first byte, must also be
        // refused.
        v.update(MSG, 1, MSG.length - 1);
        assertFalse(v.verify(sig));
    }

    @Test
    void keysCrossBothWaysInX509AndPkcs8() throws Exception {
        KeyFactory kf = KeyFactory.getInstance("DSA", "Zalmerix");
        KeyFactory jkf = KeyFactory.getInstance("DSA", "SUN");
        for (KeyPair kp : new KeyPair[] {ours, jdk}) {
            byte[] pub = kp.getPublic().getEncoded();
            byte[] priv = kp.getPrivate().getEncoded();
            // The private keys from both providers must report the PKCS#8 format.
            assertEquals("PKCS#8", kp.getPrivate().getFormat());
            DSAPublicKey p1 = (DSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(pub));
            DSAPublicKey p2 = (DSAPublicKey) jkf.generatePublic(new X509EncodedKeySpec(pub));
            assertEquals(p2.getY(), p1.getY());
            assertEquals(p2.getParams().getP(), p1.getParams().getP());
            DSAPrivateKey x1 = (DSAPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(priv));
            DSAPrivateKey x2 = (DSAPrivateKey) jkf.generatePrivate(new PKCS8EncodedKeySpec(priv));
            assertEquals(x2.getX(), x1.getX());
            assertEquals(x2.getParams().getG(), x1.getParams().getG());
            // Re-encodings must be byte-identical, not just decode to the same numbers.
            assertArrayEquals(p2.getEncoded(), p1.getEncoded());
            assertArrayEquals(x2.getEncoded(), kf.getKeySpec(x1, PKCS8EncodedKeySpec.class).getEncoded());
        }
    }

    @Test
    void generatedParametersAreAValidGroupAndRoundTrip() throws Exception {
        AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DSA", "Zalmerix");
        // 512 gives the bit length of p; q is then expected at 160 bits.
        gen.init(512);
        DSAParameterSpec spec = gen.generateParameters().getParameterSpec(DSAParameterSpec.class);
        BigInteger p = spec.getP(), q = spec.getQ(), g = spec.getG();
        assertEquals(512, p.bitLength());
        assertEquals(160, q.bitLength());
        assertTrue(p.isProbablePrime(50) && q.isProbablePrime(50));
        // (p - 1) mod q = 0 means a subgroup of order q exists mod p; the next line checks that g
        // lies in it.
        assertEquals(BigInteger.ZERO, p.subtract(BigInteger.ONE).mod(q));
        assertTrue(g.compareTo(BigInteger.ONE) > 0 && g.modPow(q, p).equals(BigInteger.ONE));

        AlgorithmParameters ap = AlgorithmParameters.getInstance("DSA", "Zalmerix");
        ap.init(spec);
        AlgorithmParameters jap = AlgorithmParameters.getInstance("DSA", "SUN");
        // SUN decodes the provider's encoding and must re-encode it to the same bytes; then the
        // provider decodes SUN's output back.
        jap.init(ap.getEncoded());
        assertArrayEquals(jap.getEncoded(), ap.getEncoded());
        AlgorithmParameters back = AlgorithmParameters.getInstance("DSA", "Zalmerix");
        back.init(jap.getEncoded());
        DSAParameterSpec got = back.getParameterSpec(DSAParameterSpec.class);
        assertEquals(p, got.getP());
        assertEquals(q, got.getQ());
        assertEquals(g, got.getG());
    }

    /**
     * Signs MSG with the pair's private key in the given provider.
     */
    private static byte[] sign(String alg, String prov, KeyPair kp) throws Exception {
        Signature s = Signature.getInstance(alg, prov);
        s.initSign(kp.getPrivate());
        s.update(MSG);
        return s.sign();
    }

    /**
     * Verifies sig over MSG in the given provider; the refusal test expects false from it for a
     * changed signature or message.
     */
    private static boolean verify(String alg, String prov, java.security.PublicKey key, byte[] sig)
            throws Exception {
        Signature v = Signature.getInstance(alg, prov);
        v.initVerify(key);
        v.update(MSG);
        return v.verify(sig);
    }
}
