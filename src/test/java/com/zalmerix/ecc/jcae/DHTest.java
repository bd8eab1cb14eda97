/*
 * Tests the provider's Diffie-Hellman key agreement, key encodings and parameter handling against
 * SunJCE and against the group rules. One key pair is generated by the provider at class setup and
 * a JDK pair is built on the same group; the tests share both pairs. Agreement, X.509 and PKCS#8
 * keys, PKCS#3 parameters and X9.42 parameters carrying q are each checked in both directions or
 * by a round trip.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalmerix.ecc.spec.X942ParameterSpec;
import com.zalmerix.ecc.spec.X942PrivateKeySpec;

class DHTest {

    /**
     * Set once in install and only read afterwards, so every test sees the same pairs; jdk is
     * built on the same group as ours.
     */
    private static KeyPair ours;
    private static KeyPair jdk;

    @BeforeAll
    static void install() throws Exception {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "Zalmerix");
        kpg.initialize(1024);
        ours = kpg.generateKeyPair();
        KeyPairGenerator jkpg = KeyPairGenerator.getInstance("DH", "SunJCE");
        // The JDK pair reuses the p and g of ours, which agreement between the two pairs requires.
        jkpg.initialize(((DHPublicKey) ours.getPublic()).getParams());
        jdk = jkpg.generateKeyPair();
    }

    @Test
    void agreementWithAJdkKeyGivesTheSameSecret() throws Exception {
        byte[] a = agree("Zalmerix", ours.getPrivate(), jdk.getPublic());
        byte[] b = agree("SunJCE", jdk.getPrivate(), ours.getPublic());
        // Each side combines its own private key with the other side's public key; equal results
        // show that both compute the same secret.
        assertArrayEquals(b, a);
    }

    /** A second init with a key of another group must not keep the first group. */
    @Test
    void reinitWithAnotherGroupUsesThatGroup() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "Zalmerix");
        // A 512-bit group, so its p differs from the 1024-bit p held by ours.
        kpg.initialize(512);
        KeyPair other = kpg.generateKeyPair();
        KeyAgreement ka = KeyAgreement.getInstance("DH", "Zalmerix");
        ka.init(ours.getPrivate());
        ka.init(other.getPrivate());
        // doPhase with the final flag returns a key here, and its p shows which group the second
        // init left in force.
        DHPublicKey mid = (DHPublicKey) ka.doPhase(other.getPublic(), true);
        assertEquals(((DHPublicKey) other.getPublic()).getParams().getP(), mid.getParams().getP());
    }

    @Test
    void keysCrossBothWaysInX509AndPkcs8() throws Exception {
        KeyFactory kf = KeyFactory.getInstance("DH", "Zalmerix");
        KeyFactory jkf = KeyFactory.getInstance("DH", "SunJCE");
        // Decodes both the provider's and the JDK's encodings with each factory, so each provider
        // must read keys made by the other.
        for (KeyPair kp : new KeyPair[] {ours, jdk}) {
            byte[] pub = kp.getPublic().getEncoded();
            byte[] priv = kp.getPrivate().getEncoded();
            DHPublicKey p1 = (DHPublicKey) kf.generatePublic(new X509EncodedKeySpec(pub));
            DHPublicKey p2 = (DHPublicKey) jkf.generatePublic(new X509EncodedKeySpec(pub));
            assertEquals(p2.getY(), p1.getY());
            assertEquals(p2.getParams().getP(), p1.getParams().getP());
            DHPrivateKey x1 = (DHPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(priv));
            DHPrivateKey x2 = (DHPrivateKey) jkf.generatePrivate(new PKCS8EncodedKeySpec(priv));
            assertEquals(x2.getX(), x1.getX());
            assertEquals(x2.getParams().getG(), x1.getParams().getG());
            // Re-encodes through the provider's getKeySpec and has the JDK decode the result, so
            // the provider's PKCS#8 output must be readable there too.
            byte[] again = kf.getKeySpec(x1, PKCS8EncodedKeySpec.class).getEncoded();
            assertEquals(x2.getX(), ((DHPrivateKey) jkf.generatePrivate(new PKCS8EncodedKeySpec(again))).getX());
        }
    }

    /** Generated X9.42 groups are valid; parameters and keys with or without j and seed decode with q. */
    @Test
    void generatedX942ParametersAreValidAndRoundTrip() throws Exception {
        AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DH", "Zalmerix");
        // 512 sets the bit length of p, which is asserted next.
        gen.init(512);
        X942ParameterSpec spec = gen.generateParameters().getParameterSpec(X942ParameterSpec.class);
        BigInteger p = spec.getP(), q = spec.getQ(), g = spec.getG();
        assertEquals(512, p.bitLength());
        assertTrue(p.isProbablePrime(50) && q.isProbablePrime(50));
        // p - 1 = q·j, so q divides p - 1 with cofactor j.
        assertEquals(p.subtract(BigInteger.ONE), q.multiply(spec.getJ()));
        // g above 1 with g^q mod p = 1 means g generates a subgroup of order q.
        assertTrue(g.compareTo(BigInteger.ONE) > 0 && g.modPow(q, p).equals(BigInteger.ONE));

        // Built from p, g and q alone, with no j or seed, to exercise the shorter encoding.
        X942ParameterSpec bare = new X942ParameterSpec(p, g, q);
        for (X942ParameterSpec s : new X942ParameterSpec[] {spec, bare}) {
            AlgorithmParameters ap = AlgorithmParameters.getInstance("DH", "Zalmerix");
            ap.init(s);
            AlgorithmParameters back = AlgorithmParameters.getInstance("DH", "Zalmerix");
            // The "X9.42" format name selects the encoding that carries q.
            back.init(ap.getEncoded(), "X9.42");
            X942ParameterSpec got = back.getParameterSpec(X942ParameterSpec.class);
            assertEquals(p, got.getP());
            assertEquals(q, got.getQ());
            // j and seed must come back exactly as the input spec reported them, for both the full
            // spec and the bare one.
            assertEquals(s.getJ(), got.getJ());
            assertEquals(s.getSeed(), got.getSeed());
        }

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "Zalmerix");
        // Keys made from the bare spec must keep q after a PKCS#8 encode and decode.
        kpg.initialize(bare);
        PrivateKey priv = kpg.generateKeyPair().getPrivate();
        KeyFactory kf = KeyFactory.getInstance("DH", "Zalmerix");
        PrivateKey decoded = kf.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
        assertEquals(q, kf.getKeySpec(decoded, X942PrivateKeySpec.class).getQ());
    }

    @Test
    void pkcs3ParametersCrossWithTheJdk() throws Exception {
        DHParameterSpec spec = ((DHPublicKey) ours.getPublic()).getParams();
        AlgorithmParameters jap = AlgorithmParameters.getInstance("DH", "SunJCE");
        // The JDK parameters get only p and g, the PKCS#3 form with no q.
        jap.init(new DHParameterSpec(spec.getP(), spec.getG()));
        AlgorithmParameters ap = AlgorithmParameters.getInstance("DH", "Zalmerix");
        ap.init(jap.getEncoded());
        assertEquals(spec.getP(), ap.getParameterSpec(DHParameterSpec.class).getP());
        // Besides decoding correctly, the provider must re-encode to the JDK's exact bytes.
        assertArrayEquals(jap.getEncoded(), ap.getEncoded());
    }

    /** After generateSecret the agreement is back in its state after init and takes a new phase. */
    @Test
    void agreementRunsAgainAfterGenerateSecret() throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance("DH", "Zalmerix");
        ka.init(ours.getPrivate());
        ka.doPhase(jdk.getPublic(), true);
        byte[] first = ka.generateSecret();
        // The same public key after generateSecret must give the same secret, so generateSecret
        // resets the phase but keeps the private key.
        ka.doPhase(jdk.getPublic(), true);
        assertArrayEquals(first, ka.generateSecret());
    }

    /**
     * Runs one two-party agreement in the named provider and returns the shared secret.
     */
    private static byte[] agree(String prov, PrivateKey priv, PublicKey pub) throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance("DH", prov);
        ka.init(priv);
        ka.doPhase(pub, true);
        return ka.generateSecret();
    }
}
