/*
 * Compares the provider's DES, triple-DES and DESX ciphers, key generators, key factories and IV
 * parameters with SunJCE or with a result built by hand. Keys and plaintexts come from a seeded
 * Random, so every run and both providers use the same bytes. Several tests reuse one Cipher
 * across repeated doFinal calls and across encrypt and decrypt inits, which checks that no state
 * carries over between uses.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Security;
import java.security.spec.KeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.DESXKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class DESFamilyTest {

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /**
     * The same n and seed always yield the same bytes, so inputs repeat across runs and match
     * between the two providers.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    @ParameterizedTest
    @CsvSource({"DES,8,ECB", "DES,8,CBC", "DESede,24,ECB", "DESede,24,CBC"})
    void equalsJdkWithPaddingAndAgainAfterOneInit(String alg, int keyLen, String mode) throws Exception {
        String t = alg + "/" + mode + "/PKCS5Padding";
        SecretKeySpec key = new SecretKeySpec(bytes(keyLen, 1), alg);
        // ECB takes no IV and gets a null spec; CBC gets a fixed 8-byte IV so both providers chain
        // from the same start.
        IvParameterSpec iv = mode.equals("ECB") ? null : new IvParameterSpec(bytes(8, 2));
        Cipher ours = Cipher.getInstance(t, "Zalmerix");
        Cipher jdk = Cipher.getInstance(t, "SunJCE");
        // The lengths cover empty input, a partial block, an exact block (padding then adds a
        // whole block, so 8 becomes 16 bytes) and several blocks (21 becomes 24 bytes).
        for (int len : new int[] {0, 5, 8, 21}) {
            byte[] msg = bytes(len, len);
            ours.init(Cipher.ENCRYPT_MODE, key, iv);
            jdk.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] expected = jdk.doFinal(msg);
            assertArrayEquals(expected, ours.doFinal(msg), t + ", " + len + " bytes");
            // A second doFinal without a new init must repeat the output, so doFinal has to return
            // the cipher to its state after init, IV included.
            assertArrayEquals(expected, ours.doFinal(msg), t + ", again, " + len + " bytes");
            ours.init(Cipher.DECRYPT_MODE, key, iv);
            assertArrayEquals(msg, ours.doFinal(expected), t + ", decrypt, " + len + " bytes");
        }
    }

    @Test
    void desxIsWhitenedDesAndRoundTrips() throws Exception {
        // The 24 key bytes split into K1 = k[0..8), K2 = k[8..16) and K3 = k[16..24), the three
        // parts used in the formula below.
        byte[] k = bytes(24, 3);
        byte[] p = bytes(8, 4);
        // C = K3 xor DES_K1(P xor K2)
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 8, "DES"));
        byte[] x = new byte[8];
        for (int i = 0; i < 8; i++) {
            x[i] = (byte) (p[i] ^ k[8 + i]);
        }
        byte[] expected = des.doFinal(x);
        for (int i = 0; i < 8; i++) {
            expected[i] ^= k[16 + i];
        }
        SecretKeySpec key = new SecretKeySpec(k, "DESX");
        Cipher desx = Cipher.getInstance("DESX/ECB/NoPadding", "Zalmerix");
        desx.init(Cipher.ENCRYPT_MODE, key);
        assertArrayEquals(expected, desx.doFinal(p));

        desx = Cipher.getInstance("DESX/CBC/PKCS5Padding", "Zalmerix");
        // Encrypting in CBC without an IV lets the cipher choose one; getParameters carries it to
        // the decrypting init, and the 29 message bytes pad to 32.
        desx.init(Cipher.ENCRYPT_MODE, key);
        byte[] msg = bytes(29, 5);
        byte[] ct = desx.doFinal(msg);
        desx.init(Cipher.DECRYPT_MODE, key, desx.getParameters());
        assertArrayEquals(msg, desx.doFinal(ct));
    }

    @Test
    void weakKeyRefusedAndIvNeededToDecrypt() throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/NoPadding", "Zalmerix");
        SecretKeySpec weak = new SecretKeySpec(new byte[] {1, 1, 1, 1, 1, 1, 1, 1}, "DES");
        // init must refuse this key with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> c.init(Cipher.ENCRYPT_MODE, weak));
        Cipher cbc = Cipher.getInstance("DES/CBC/PKCS5Padding", "Zalmerix");
        SecretKeySpec key = new SecretKeySpec(bytes(8, 6), "DES");
        // CBC decryption given no IV has no starting value to chain from, so init itself must
        // throw InvalidKeyException.
        assertThrows(InvalidKeyException.class, () -> cbc.init(Cipher.DECRYPT_MODE, key));
    }

    @ParameterizedTest
    @ValueSource(strings = {"DES", "DESede", "DESX"})
    void generatedAndFactoryKeysWork(String alg) throws Exception {
        SecretKey generated = KeyGenerator.getInstance(alg, "Zalmerix").generateKey();
        for (byte b : generated.getEncoded()) {
            // Odd parity means the low bit of each byte's set-bit count is 1: a byte with three
            // set bits passes and one with two fails.
            assertEquals(1, Integer.bitCount(b & 0xff) & 1, alg + " key bytes have odd parity");
        }
        SecretKeyFactory f = SecretKeyFactory.getInstance(alg, "Zalmerix");
        byte[] raw = generated.getEncoded();
        // Picks the key spec class matching the algorithm name, so each factory receives its own
        // spec type.
        KeySpec spec = alg.equals("DES") ? new DESKeySpec(raw)
                : alg.equals("DESede") ? new DESedeKeySpec(raw) : new DESXKeySpec(raw);
        SecretKey made = f.generateSecret(spec);
        assertArrayEquals(raw, made.getEncoded());
        // getKeySpec must return an instance of exactly the spec class that was requested.
        assertEquals(spec.getClass(), f.getKeySpec(made, spec.getClass()).getClass());

        Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5Padding", "Zalmerix");
        c.init(Cipher.ENCRYPT_MODE, generated);
        byte[] msg = bytes(19, 7);
        byte[] ct = c.doFinal(msg);
        // Decrypting with the factory-made key and the IV chosen during encryption shows that both
        // keys hold the same bytes.
        c.init(Cipher.DECRYPT_MODE, made, new IvParameterSpec(c.getIV()));
        assertArrayEquals(msg, c.doFinal(ct));
    }

    @ParameterizedTest
    @ValueSource(strings = {"DES", "DESX", "DESede", "TDES"})
    void ivParametersEncodeAsJdk(String alg) throws Exception {
        byte[] iv = bytes(8, 8);
        AlgorithmParameters ours = AlgorithmParameters.getInstance(alg, "Zalmerix");
        ours.init(new IvParameterSpec(iv));
        // All four names are compared with SunJCE's DES parameters, since each of them carries
        // only an 8-byte IV.
        AlgorithmParameters jdk = AlgorithmParameters.getInstance("DES", "SunJCE");
        jdk.init(new IvParameterSpec(iv));
        assertArrayEquals(jdk.getEncoded(), ours.getEncoded());
        AlgorithmParameters back = AlgorithmParameters.getInstance(alg, "Zalmerix");
        // In the reverse direction, the provider must decode the JDK's encoding back to the
        // original IV.
        back.init(jdk.getEncoded());
        assertArrayEquals(iv, back.getParameterSpec(IvParameterSpec.class).getIV());
    }
}
