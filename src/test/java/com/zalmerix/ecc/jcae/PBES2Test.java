/*
 * Checks the provider's PKCS#5 v2 services against SunJCE: ciphertexts, encoded PBES2 parameters
 * and MAC outputs must match byte for byte, and each side must decrypt what the other produced.
 * The provider is added once in install, before any test runs. Most tests build keys with the key
 * helper, which gives the factory only the password. Salt, iteration count and IV then reach the
 * cipher through the parameters passed to init. Every input comes from bytes with a fixed seed, so
 * both providers see identical data and their outputs can be compared directly.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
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

/** PKCS#5 v2: Cipher PBES2 and PBEWithHmacSHA*And*, SecretKeyFactory, AlgorithmParameters, Mac PBMac*. */
class PBES2Test {

    private static final char[] PASSWORD = "correct horse".toCharArray();
    /**
     * Each constant uses its own seed, so salt and IV differ from each other and from every
     * message, yet are the same on every run.
     */
    private static final byte[] SALT = bytes(16, 1);
    private static final byte[] IV = bytes(16, 2);

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /**
     * The same (n, seed) pair always yields the same array, because java.util.Random with a given
     * seed is deterministic.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /**
     * The PBEKeySpec holds only the password, so the salt and count must come from the parameters
     * given at Cipher.init; the algorithm name is either "PBE" or "PBEWithHmacSHA256".
     */
    private static SecretKey key(String alg, char[] password) throws Exception {
        return SecretKeyFactory.getInstance(alg, "Zalmerix").generateSecret(new PBEKeySpec(password));
    }

    @Test
    void hmacSha256AndAes128AgreesWithJdkBothWays() throws Exception {
        byte[] msg = bytes(45, 3);
        // The JDK side needs a key from its own factory, because its cipher takes the password
        // from a key of that factory.
        SecretKey jdkKey = SecretKeyFactory.getInstance("PBEWithHmacSHA256AndAES_128", "SunJCE")
                .generateSecret(new PBEKeySpec(PASSWORD));
        Cipher jdk = Cipher.getInstance("PBEWithHmacSHA256AndAES_128", "SunJCE");
        // 45 bytes is not a multiple of the 16-byte AES block, so padding is exercised and the
        // ciphertext is 48 bytes.
        jdk.init(Cipher.ENCRYPT_MODE, jdkKey, new PBEParameterSpec(SALT, 1000, new IvParameterSpec(IV)));
        byte[] jdkCt = jdk.doFinal(msg);
        // These DER bytes carry everything decryption needs besides the password: PRF, salt,
        // count, inner cipher and IV.
        byte[] jdkEncoded = jdk.getParameters().getEncoded();

        // JDK to us: its encoded parameters decode and encode back to the same bytes, and decrypt.
        AlgorithmParameters params = AlgorithmParameters.getInstance("PBES2", "Zalmerix");
        params.init(jdkEncoded);
        assertArrayEquals(jdkEncoded, params.getEncoded());
        // The Zalmerix name has no underscore before 128, unlike the JDK name, and its key factory
        // is named only by the PRF.
        Cipher ours = Cipher.getInstance("PBEWithHmacSHA256AndAES128", "Zalmerix");
        // The salt, count and IV reach this cipher only through the parameters decoded from the
        // JDK's bytes.
        ours.init(Cipher.DECRYPT_MODE, key("PBEWithHmacSHA256", PASSWORD), params);
        assertArrayEquals(msg, ours.doFinal(jdkCt));

        // Us to JDK: same ciphertext, and the JDK decrypts with our encoded parameters.
        ours.init(Cipher.ENCRYPT_MODE, key("PBEWithHmacSHA256", PASSWORD), new PBES2ParameterSpec(SALT, 1000, IV));
        // Equal ciphertext requires the same derived AES-128 key and the same IV, so
        // PBES2ParameterSpec(salt, 1000, iv) must derive exactly as the JDK's PBEParameterSpec
        // does.
        assertArrayEquals(jdkCt, ours.doFinal(msg));
        AlgorithmParameters back = AlgorithmParameters.getInstance("PBEWithHmacSHA256AndAES_128", "SunJCE");
        back.init(ours.getParameters().getEncoded());
        // jdkCt was shown equal to our ciphertext above, so this decrypts our output with the JDK
        // reading our parameter encoding.
        jdk.init(Cipher.DECRYPT_MODE, jdkKey, back);
        assertArrayEquals(msg, jdk.doFinal(jdkCt));
    }

    /** Each inner cipher keyed by the JDK's PBKDF2 and run by the JDK, against ours. */
    @ParameterizedTest
    @CsvSource({"PBEWithHmacSHA1AndDES,SHA1,DES,8,8", "PBEWithHmacSHA224AndTDES,SHA224,DESede,24,8",
        "PBEWithHmacSHA384AndARC2,SHA384,RC2,16,8", "PBEWithHmacSHA512AndAES256,SHA512,AES,32,16",
        "PBES2,SHA256,AES,32,16"})
    void innerCipherEqualsPbkdf2OverJdk(String alg, String prf, String inner, int keyLen, int ivLen)
            throws Exception {
        // The columns are the cipher name, the PRF, the JDK inner cipher, the key length in bytes
        // and the IV length. For example, the DES row asks PBKDF2 for 64 bits and uses an 8-byte
        // IV. The bare PBES2 row expects HmacSHA256 and a 32-byte AES key when the spec names
        // neither.
        byte[] iv = bytes(ivLen, 4);
        // PBEKeySpec takes the key length in bits, so for instance 24 bytes for DESede becomes
        // 192.
        byte[] dk = SecretKeyFactory.getInstance("PBKDF2WithHmac" + prf, "SunJCE")
                .generateSecret(new PBEKeySpec(PASSWORD, SALT, 50, keyLen * 8)).getEncoded();
        Cipher jdk = Cipher.getInstance(inner + "/CBC/PKCS5Padding", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dk, inner), new IvParameterSpec(iv));
        byte[] msg = bytes(30, 5);
        byte[] expected = jdk.doFinal(msg);

        Cipher ours = Cipher.getInstance(alg, "Zalmerix");
        AlgorithmParameterSpec spec = new PBES2ParameterSpec(SALT, 50, iv);
        // The same "PBE" key is used with every PRF, so the PRF and inner cipher must come from
        // the cipher's name alone.
        ours.init(Cipher.ENCRYPT_MODE, key("PBE", PASSWORD), spec);
        assertArrayEquals(expected, ours.doFinal(msg));
        // Decrypting with the encrypting cipher's own getParameters checks that they keep the
        // salt, count and IV.
        ours.init(Cipher.DECRYPT_MODE, key("PBE", PASSWORD), ours.getParameters());
        assertArrayEquals(msg, ours.doFinal(expected));
    }

    /** RC2 and RC5 IVs go in their RFC 8018 structures (RC5: blockSizeInBits 64), and decode back. */
    @ParameterizedTest
    @CsvSource({"PBEWithHmacSHA1AndARC2", "PBEWithHmacSHA256AndRC5"})
    void rc2AndRc5ParametersEncodeAndDecode(String alg) throws Exception {
        // 8 bytes is the block size of both RC2 and RC5, so the IV is one block.
        byte[] iv = bytes(8, 8);
        String expectedTail;
        if (alg.endsWith("ARC2")) {
            // SunJCE's RC2 encoding with 128 effective bits is the expected tail of the PBES2
            // encoding.
            AlgorithmParameters rc2 = AlgorithmParameters.getInstance("RC2", "SunJCE");
            rc2.init(new RC2ParameterSpec(128, iv));
            expectedTail = HexFormat.of().formatHex(rc2.getEncoded());
        } else {
            // A fixed DER prefix is followed by the IV, since the IV is the last field of the RC5
            // parameters.
            expectedTail = "301302011002010c0201400408" + HexFormat.of().formatHex(iv);
        }
        Cipher ours = Cipher.getInstance(alg, "Zalmerix");
        ours.init(Cipher.ENCRYPT_MODE, key("PBE", PASSWORD), new PBES2ParameterSpec(SALT, 50, iv));
        byte[] msg = bytes(30, 9);
        byte[] ct = ours.doFinal(msg);
        byte[] encoded = ours.getParameters().getEncoded();
        // The encryption scheme's parameters end the PBES2 DER, so an endsWith check covers them;
        // the salt and count before them are not checked here.
        assertTrue(HexFormat.of().formatHex(encoded).endsWith(expectedTail));

        AlgorithmParameters params = AlgorithmParameters.getInstance("PBES2", "Zalmerix");
        params.init(encoded);
        // The bare PBES2 cipher must learn the inner cipher, RC2 or RC5, from the decoded
        // parameters alone.
        Cipher again = Cipher.getInstance("PBES2", "Zalmerix");
        again.init(Cipher.DECRYPT_MODE, key("PBE", PASSWORD), params);
        assertArrayEquals(msg, again.doFinal(ct));
    }

    @Test
    void wrongPasswordFailsOnDecryption() throws Exception {
        Cipher ours = Cipher.getInstance("PBEWithHmacSHA256AndAES128", "Zalmerix");
        ours.init(Cipher.ENCRYPT_MODE, key("PBEWithHmacSHA256", PASSWORD), new PBES2ParameterSpec(SALT, 100, IV));
        // 32 bytes is two full AES blocks, so padding adds a third, and the ciphertext is 48
        // bytes.
        byte[] ct = ours.doFinal(bytes(32, 6));
        AlgorithmParameters params = ours.getParameters();
        // Only the password differs, so the derived key changes while the salt, count and IV stay
        // the same.
        ours.init(Cipher.DECRYPT_MODE, key("PBEWithHmacSHA256", "wrong horse".toCharArray()), params);
        // With the wrong key the last block decrypts to unrelated bytes, which fail the padding
        // check; the inputs are fixed, so the outcome is the same every run.
        assertThrows(BadPaddingException.class, () -> ours.doFinal(ct));
    }

    /** Decryption needs the IV; it may come in the JDK's PBEParameterSpec, as SunJCE takes it. */
    @Test
    void decryptionTakesTheIvOfPbeParameterSpecAndRefusesNone() throws Exception {
        byte[] msg = bytes(40, 10);
        SecretKey jdkKey = SecretKeyFactory.getInstance("PBEWithHmacSHA256AndAES_128", "SunJCE")
                .generateSecret(new PBEKeySpec(PASSWORD));
        Cipher jdk = Cipher.getInstance("PBEWithHmacSHA256AndAES_128", "SunJCE");
        // The IV rides inside the JDK's PBEParameterSpec, and our cipher is given this same
        // object.
        PBEParameterSpec spec = new PBEParameterSpec(SALT, 1000, new IvParameterSpec(IV));
        jdk.init(Cipher.ENCRYPT_MODE, jdkKey, spec);
        Cipher ours = Cipher.getInstance("PBEWithHmacSHA256AndAES128", "Zalmerix");
        ours.init(Cipher.DECRYPT_MODE, key("PBEWithHmacSHA256", PASSWORD), spec);
        assertArrayEquals(msg, ours.doFinal(jdk.doFinal(msg)));
        // A PBEParameterSpec without an IV is refused for decryption, with
        // InvalidParameterException rather than InvalidAlgorithmParameterException.
        assertThrows(java.security.InvalidParameterException.class, () -> ours.init(Cipher.DECRYPT_MODE,
                key("PBEWithHmacSHA256", PASSWORD), new PBEParameterSpec(SALT, 1000)));
    }

    /** A key length given to one init does not carry over to the next. */
    @Test
    void keyLengthOfAnEarlierInitIsNotKept() throws Exception {
        byte[] msg = bytes(20, 11);
        // With no key length in the spec, the unsized AES name falls back to its default length.
        Cipher fresh = Cipher.getInstance("PBEWithHmacSHA256AndAES", "Zalmerix");
        fresh.init(Cipher.ENCRYPT_MODE, key("PBE", PASSWORD), new PBES2ParameterSpec(SALT, 50, IV));
        Cipher reused = Cipher.getInstance("PBEWithHmacSHA256AndAES", "Zalmerix");
        // The four-argument spec sets a 32-byte key length for this init only.
        reused.init(Cipher.ENCRYPT_MODE, key("PBE", PASSWORD),
                new PBES2ParameterSpec(SALT, 50, 32, new IvParameterSpec(IV)));
        // If the 32 from the previous init were kept, the derived key and the ciphertext would
        // differ from fresh.
        reused.init(Cipher.ENCRYPT_MODE, key("PBE", PASSWORD), new PBES2ParameterSpec(SALT, 50, IV));
        assertArrayEquals(fresh.doFinal(msg), reused.doFinal(msg));
    }

    @Test
    void pbMacEqualsJdkPbkdf2ThenHmac() throws Exception {
        byte[] msg = bytes(100, 7);
        // 256 bits is 32 bytes, the HmacSHA256 output length; a count of 300 and this salt are
        // repeated in our key spec below.
        byte[] dk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", "SunJCE")
                .generateSecret(new PBEKeySpec(PASSWORD, SALT, 300, 256)).getEncoded();
        Mac jdk = Mac.getInstance("HmacSHA256", "SunJCE");
        jdk.init(new SecretKeySpec(dk, "HmacSHA256"));

        Mac ours = Mac.getInstance("PBMacWithHmacSHA256", "Zalmerix");
        // Unlike the key helper, this PBEKeySpec carries the salt and count, so the MAC takes them
        // from the key.
        ours.init(SecretKeyFactory.getInstance("PBEWithHmacSHA256", "Zalmerix")
                .generateSecret(new PBEKeySpec(PASSWORD, SALT, 300)));
        assertArrayEquals(jdk.doFinal(msg), ours.doFinal(msg));
    }
}
