/*
 * Checks RSA key generation, key encoding, PKCS#1 v1.5, raw and PSS signatures, and encryption
 * against SunRsaSign and SunJCE. install makes one 1024-bit key pair with each provider and
 * re-reads ours through the JDK's KeyFactory. That gives each cross-provider test a key object
 * native to the provider using it. The sign and verify helpers always run the Zalmerix Signature;
 * the JDK side is called directly.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class RSATest {

    private static final byte[] MSG = "RSA across providers".getBytes();
    /** Made by the JDK, for the byte-for-byte signature comparisons. */
    private static KeyPair jdk;
    /** Made by Zalmerix, then read by the JDK's KeyFactory. */
    private static KeyPair ours;
    /**
     * These are our keys re-parsed by the JDK from their X.509 and PKCS#8 encodings, so the JDK's
     * engines can use them.
     */
    private static PublicKey oursPubAtJdk;
    private static PrivateKey oursPrivAtJdk;

    @BeforeAll
    static void install() throws Exception {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        g.initialize(1024);
        jdk = g.generateKeyPair();
        g = KeyPairGenerator.getInstance("RSA", "Zalmerix");
        g.initialize(1024);
        ours = g.generateKeyPair();
        KeyFactory kf = KeyFactory.getInstance("RSA", "SunRsaSign");
        oursPubAtJdk = kf.generatePublic(new X509EncodedKeySpec(ours.getPublic().getEncoded()));
        oursPrivAtJdk = kf.generatePrivate(new PKCS8EncodedKeySpec(ours.getPrivate().getEncoded()));
    }

    @Test
    void keysExchangeWithJdkKeyFactory() throws Exception {
        // The cast requires the JDK to read our PKCS#8 encoding as a CRT key, with primes and
        // exponents present.
        RSAPrivateCrtKey p = (RSAPrivateCrtKey) oursPrivAtJdk;
        assertEquals(1024, p.getModulus().bitLength());
        assertEquals(p.getModulus(), p.getPrimeP().multiply(p.getPrimeQ()));
        BigInteger phi = p.getPrimeP().subtract(BigInteger.ONE).multiply(p.getPrimeQ().subtract(BigInteger.ONE));
        // e·d must be 1 modulo (p−1)(q−1) itself, so the private exponent must be the inverse of e
        // modulo φ, not only modulo a smaller divisor of it.
        assertEquals(BigInteger.ONE, p.getPublicExponent().multiply(p.getPrivateExponent()).mod(phi));
        KeyFactory kf = KeyFactory.getInstance("RSA", "Zalmerix");
        PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(jdk.getPublic().getEncoded()));
        PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(jdk.getPrivate().getEncoded()));
        // A JDK public key read by our factory must re-encode to identical bytes.
        assertArrayEquals(jdk.getPublic().getEncoded(), pub.getEncoded());
        // The private key is compared after the JDK re-parses our PKCS#8 output, so its encoding
        // must carry the same values.
        assertEquals(jdk.getPrivate(), KeyFactory.getInstance("RSA", "SunRsaSign")
                .generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded())));
    }

    @ParameterizedTest
    @ValueSource(strings = {"SHA1withRSA", "SHA256withRSA", "MD5withRSA", "MD2withRSA"})
    void pkcs1SignatureEqualsJdk(String alg) throws Exception {
        // PKCS#1 v1.5 signing is deterministic, so the two providers' signatures can be compared
        // byte for byte.
        Signature s = Signature.getInstance(alg, "SunRsaSign");
        s.initSign(jdk.getPrivate());
        s.update(MSG);
        byte[] expected = s.sign();
        assertArrayEquals(expected, sign(alg, jdk.getPrivate(), MSG));
        assertTrue(verify(alg, jdk.getPublic(), MSG, expected));
        // Flipping one bit in the middle of the signature must make verification fail.
        expected[expected.length / 2] ^= 1;
        assertFalse(verify(alg, jdk.getPublic(), MSG, expected));
    }

    @ParameterizedTest
    @CsvSource({"SHA256WithRSANoHash, SHA-256, SHA256withRSA", "MD5WithRSANoHash, MD5, MD5withRSA", "MD2WithRSANoHash, MD2, MD2withRSA"})
    void noHashOverDigestEqualsHashedForm(String noHash, String digest, String hashed) throws Exception {
        // The NoHash form takes the digest as input but must still wrap it in a DigestInfo, since
        // its signature has to equal the hashed form's.
        byte[] h = MessageDigest.getInstance(digest).digest(MSG);
        byte[] sig = sign(noHash, jdk.getPrivate(), h);
        assertArrayEquals(sign(hashed, jdk.getPrivate(), MSG), sig);
        assertTrue(verify(noHash, jdk.getPublic(), h, sig));
    }

    /** RawRSA signs the bare hash: the JDK's raw public operation gives it back, zero-filled on the left. */
    @ParameterizedTest
    @CsvSource({"RawRSA, SHA-1", "RawRSAwithSHA256, SHA-256", "RawRSAwithMD5, MD5", "RawRSAwithMD2, MD2"})
    void rawSignatureOpensToHash(String alg, String digest) throws Exception {
        // The first row, plain RawRSA, hashes with SHA-1, as its CSV pair says.
        byte[] sig = sign(alg, jdk.getPrivate(), MSG);
        Cipher c = Cipher.getInstance("RSA/ECB/NoPadding", "SunJCE");
        c.init(Cipher.DECRYPT_MODE, jdk.getPublic());
        // The raw public operation returns a block the length of the modulus, 128 bytes for the
        // 1024-bit key.
        byte[] em = c.doFinal(sig);
        byte[] h = MessageDigest.getInstance(digest).digest(MSG);
        assertArrayEquals(h, Arrays.copyOfRange(em, em.length - h.length, em.length));
        // With SHA-256, for example, the first 96 bytes must be zero and the last 32 the digest.
        assertArrayEquals(new byte[em.length - h.length], Arrays.copyOf(em, em.length - h.length));
        assertTrue(verify(alg, jdk.getPublic(), MSG, sig));
        // Changing the first byte makes the recovered block differ, so verification must fail.
        sig[0] ^= 1;
        assertFalse(verify(alg, jdk.getPublic(), MSG, sig));
    }

    @Test
    void pssInteroperatesWithJdk() throws Exception {
        // SHA-256 with MGF1-SHA256, a 32-byte salt and trailer field 1; PSS is randomised, so
        // results are checked by verifying rather than by comparing bytes.
        PSSParameterSpec spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
        Signature j = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
        j.setParameter(spec);
        j.initVerify(oursPubAtJdk);
        j.update(MSG);
        // Our SHA256withRSAPSS signs without setParameter, so its defaults must match this spec
        // for the JDK to verify.
        assertTrue(j.verify(sign("SHA256withRSAPSS", ours.getPrivate(), MSG)));

        byte[] h = MessageDigest.getInstance("SHA-256").digest(MSG);
        j.initVerify(oursPubAtJdk);
        j.update(MSG);
        // The NoHash form over the SHA-256 digest must produce a PSS signature of the message
        // itself.
        assertTrue(j.verify(sign("SHA256withRSAPSSNoHash", ours.getPrivate(), h)));

        j.initSign(oursPrivAtJdk);
        j.update(MSG);
        byte[] sig = j.sign();
        Signature z = Signature.getInstance("SHA256withRSAPSS", "Zalmerix");
        // Our verifier is given the same explicit spec as the JDK signer.
        z.setParameter(spec);
        assertTrue(verify(z, ours.getPublic(), MSG, sig));
        sig[5] ^= 0x10;
        assertFalse(verify(z, ours.getPublic(), MSG, sig));
    }

    /** RFC 8017 8.1: a modulus of 8k+1 bits gives an encoded message one octet shorter than the signature. */
    @Test
    void pssWithModulusOfEightKPlusOneBitsInteroperatesWithJdk() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        // 1025 bits makes a 129-byte signature while the PSS encoded message spans 1024 bits, 128
        // bytes.
        g.initialize(1025);
        KeyPair kp = g.generateKeyPair();
        Signature j = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
        j.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        byte[] ourSig = sign("SHA256withRSAPSS", kp.getPrivate(), MSG);
        assertEquals(129, ourSig.length);
        assertTrue(verify(j, kp.getPublic(), MSG, ourSig));
        j.initSign(kp.getPrivate());
        j.update(MSG);
        assertTrue(verify("SHA256withRSAPSS", kp.getPublic(), MSG, j.sign()));
    }

    /**
     * The CSV pairs each of our names with the JDK name for the same padding; our bare OAEP
     * matches the JDK's SHA-1 form. Both paddings are randomised, so each direction is checked by
     * the other provider decrypting.
     */
    @ParameterizedTest
    @CsvSource({
        "RSA/ECB/PKCS1Padding, RSA/ECB/PKCS1Padding",
        "RSA, RSA/ECB/PKCS1Padding",
        "RSA/ECB/OAEP, RSA/ECB/OAEPWithSHA-1AndMGF1Padding",
        "RSA/SHA-256/OAEP, RSA/ECB/OAEPWithSHA-256AndMGF1Padding"})
    void encryptionInteroperatesWithJdk(String ourName, String jdkName) throws Exception {
        Cipher z = Cipher.getInstance(ourName, "Zalmerix");
        Cipher j = Cipher.getInstance(jdkName, "SunJCE");
        // Encryption and decryption run on the same key pair, read through each provider's own key
        // objects.
        z.init(Cipher.ENCRYPT_MODE, ours.getPublic());
        j.init(Cipher.DECRYPT_MODE, oursPrivAtJdk);
        assertArrayEquals(MSG, j.doFinal(z.doFinal(MSG)));
        j.init(Cipher.ENCRYPT_MODE, oursPubAtJdk);
        z.init(Cipher.DECRYPT_MODE, ours.getPrivate());
        assertArrayEquals(MSG, z.doFinal(j.doFinal(MSG)));
    }

    /**
     * Always uses the Zalmerix Signature; a new instance is made for every call.
     */
    private static byte[] sign(String alg, PrivateKey k, byte[] msg) throws Exception {
        Signature s = Signature.getInstance(alg, "Zalmerix");
        s.initSign(k);
        s.update(msg);
        return s.sign();
    }

    private static boolean verify(String alg, PublicKey k, byte[] msg, byte[] sig) throws Exception {
        return verify(Signature.getInstance(alg, "Zalmerix"), k, msg, sig);
    }

    /**
     * The overload taking a Signature lets callers set PSS parameters before the key is given.
     */
    private static boolean verify(Signature s, PublicKey k, byte[] msg, byte[] sig) throws Exception {
        s.initVerify(k);
        s.update(msg);
        return s.verify(sig);
    }
}
