/*
 * Tests the provider's PKCS#5 v1 password-based ciphers and key factories. PBEWithMD5AndDES is
 * compared directly with SunJCE, including an encoded-parameter round trip through the provider's
 * PBE AlgorithmParameters. The other digest and cipher pairs are checked against a PBKDF1
 * derivation and a CBC cipher from the JDK. The remaining tests cover update followed by doFinal,
 * decryption with a wrong password, and decrypt-mode init without salt.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** PKCS#5 v1: Cipher PBEWith{MD5,MD2,SHA1}And{DES,RC2}, their key factories, AlgorithmParameters PBE. */
class PBES1Test {

    /**
     * A fixed password and 8-byte salt shared by every test.
     */
    private static final char[] PASSWORD = "correct horse".toCharArray();
    private static final byte[] SALT = {1, 2, 3, 4, 5, 6, 7, 8};

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /**
     * Same seed, same bytes, so inputs are repeatable.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /**
     * The factory receives only the password; salt and iteration count arrive at Cipher.init
     * through the parameters.
     */
    private static SecretKey key(String alg, char[] password) throws Exception {
        return SecretKeyFactory.getInstance(alg, "Zalmerix").generateSecret(new PBEKeySpec(password));
    }

    @Test
    void md5AndDesEqualsJdkWithParametersBothWays() throws Exception {
        byte[] msg = bytes(37, 1);
        SecretKey jdkKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES", "SunJCE")
                .generateSecret(new PBEKeySpec(PASSWORD));
        Cipher jdk = Cipher.getInstance("PBEWithMD5AndDES", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, jdkKey, new PBEParameterSpec(SALT, 1000));
        byte[] expected = jdk.doFinal(msg);

        Cipher ours = Cipher.getInstance("PBEWithMD5AndDES", "Zalmerix");
        ours.init(Cipher.ENCRYPT_MODE, key("PBEWithMD5AndDES", PASSWORD), new PBEParameterSpec(SALT, 1000));
        assertArrayEquals(expected, ours.doFinal(msg));
        // The provider's encoded parameters (salt and count) must match SunJCE's bytes exactly.
        byte[] encoded = ours.getParameters().getEncoded();
        assertArrayEquals(jdk.getParameters().getEncoded(), encoded);

        AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", "Zalmerix");
        // Decoding those bytes and decrypting with them proves the encoding round-trips.
        params.init(encoded);
        ours.init(Cipher.DECRYPT_MODE, key("PBEWithMD5AndDES", PASSWORD), params);
        assertArrayEquals(msg, ours.doFinal(expected));
    }

    /** PBKDF1 and the inner cipher worked out with the JDK's digests and ciphers (RFC 8018 section 6.1). */
    @ParameterizedTest
    @CsvSource({"PBEWithMD2AndDES,MD2,DES", "PBEWithSHA1AndDES,SHA-1,DES",
        "PBLCznhYA3LepBW7,MD5,RC2", "PBEWithMD2AndRC2,MD2,RC2", "PBEWithSHA1AndRC2,SHA-1,RC2"})
    void equalsPbkdf1OverJdkPrimitives(String alg, String digest, String inner) throws Exception {
        // Iteration count of 7.
        int count = 7;
        MessageDigest md = MessageDigest.getInstance(digest, "SUN");
        // PBKDF1 takes T1 = Hash(password || salt), with the password as ASCII bytes, then Ti =
        // Hash(Ti-1). digest(SALT) finishes T1, and the loop adds count - 1 = 6 more hashes.
        md.update(new String(PASSWORD).getBytes("US-ASCII"));
        byte[] dk = md.digest(SALT);
        for (int i = 1; i < count; i++) {
            dk = md.digest(dk);
        }
        // The first 8 derived bytes are the DES or RC2 key and bytes 8 to 15 the IV. SHA-1's 20
        // bytes leave the last 4 unused.
        byte[] iv = Arrays.copyOfRange(dk, 8, 16);
        // RC2 runs with 64 effective key bits and the same derived IV.
        AlgorithmParameterSpec ivSpec = inner.equals("RC2") ? new RC2ParameterSpec(64, iv) : new IvParameterSpec(iv);
        Cipher jdk = Cipher.getInstance(inner + "/CBC/PKCS5Padding", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(dk, 8), inner), ivSpec);
        byte[] msg = bytes(20, 2);
        byte[] expected = jdk.doFinal(msg);

        Cipher ours = Cipher.getInstance(alg, "Zalmerix");
        ours.init(Cipher.ENCRYPT_MODE, key(alg, PASSWORD), new PBEParameterSpec(SALT, count));
        assertArrayEquals(expected, ours.doFinal(msg));
        // getParameters() carries the salt and count used for encryption, so decryption rederives
        // the same key and IV.
        ours.init(Cipher.DECRYPT_MODE, key(alg, PASSWORD), ours.getParameters());
        assertArrayEquals(msg, ours.doFinal(expected));
    }

    @Test
    void updateThenDoFinalWithoutInput() throws Exception {
        byte[] msg = bytes(20, 4);
        Cipher ours = Cipher.getInstance("PBEWithMD5AndDES", "Zalmerix");
        ours.init(Cipher.ENCRYPT_MODE, key("PBEWithMD5AndDES", PASSWORD), new PBEParameterSpec(SALT, 1000));
        byte[] expected = ours.doFinal(msg);
        // doFinal reset the cipher with the same key and parameters. update returns whatever whole
        // blocks it releases, and doFinal must return the rest of the ciphertext, padding
        // included.
        byte[] head = ours.update(msg);
        assertArrayEquals(Arrays.copyOf(expected, head.length), head);
        assertArrayEquals(Arrays.copyOfRange(expected, head.length, expected.length), ours.doFinal());
    }

    @Test
    void wrongPasswordFailsOnDecryption() throws Exception {
        Cipher ours = Cipher.getInstance("PBEWithSHA1AndDES", "Zalmerix");
        PBEParameterSpec spec = new PBEParameterSpec(SALT, 100);
        ours.init(Cipher.ENCRYPT_MODE, key("PBEWithSHA1AndDES", PASSWORD), spec);
        byte[] ct = ours.doFinal(bytes(16, 3));
        // Same salt and count but a different password; decryption is expected to fail on the
        // padding check.
        ours.init(Cipher.DECRYPT_MODE, key("PBEWithSHA1AndDES", "wrong horse".toCharArray()), spec);
        assertThrows(BadPaddingException.class, () -> ours.doFinal(ct));
    }

    @Test
    void decryptionWithoutSaltIsRefused() throws Exception {
        Cipher ours = Cipher.getInstance("PBLCznhYA3LepBW7", "Zalmerix");
        // Decrypt mode has no salt to use when no parameters are given, so init must refuse with
        // InvalidKeyException.
        assertThrows(java.security.InvalidKeyException.class,
                () -> ours.init(Cipher.DECRYPT_MODE, key("PBLCznhYA3LepBW7", PASSWORD)));
    }
}
