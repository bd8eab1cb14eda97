/*
 * Compares the provider's RC2, RC4 and RC5 ciphers, its RC2 parameter encoding and its key
 * generators with SunJCE or with published vectors. It also runs the name/CBC/PKCS5Padding forms
 * through which the PBES2 ciphers reach their inner ciphers. Each test gets the provider from
 * install and fixed inputs from bytes and hex.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.AlgorithmParameters;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class RCFamilyTest {

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    /** effectiveBits 0 means an IvParameterSpec, where the key length sets the effective bits. */
    @ParameterizedTest
    @CsvSource({"ECB,0", "CBC,0", "ECB,40", "CBC,64"})
    void rc2EqualsJdkWithPadding(String mode, int effectiveBits) throws Exception {
        String t = "RC2/" + mode + "/PKCS5Padding";
        SecretKeySpec key = new SecretKeySpec(bytes(16, 1), "RC2");
        // ECB takes no IV, so iv is null there and decides which spec is built.
        byte[] iv = mode.equals("ECB") ? null : bytes(8, 2);
        // ECB,0 gives a null spec; CBC,0 gives an IvParameterSpec, so the 16-byte key sets 128
        // effective bits; ECB,40 gives RC2ParameterSpec(40); CBC,64 gives RC2ParameterSpec(64,
        // iv).
        AlgorithmParameterSpec spec = effectiveBits == 0 ? (iv == null ? null : new IvParameterSpec(iv))
                : iv == null ? new RC2ParameterSpec(effectiveBits) : new RC2ParameterSpec(effectiveBits, iv);
        Cipher ours = Cipher.getInstance(t, "Zalmerix");
        Cipher jdk = Cipher.getInstance(t, "SunJCE");
        // The lengths 0, 5, 8 and 21 pad to 8, 8, 16 and 24 bytes. An empty message still yields
        // one block, and an exact 8-byte block gains a whole padding block.
        for (int len : new int[] {0, 5, 8, 21}) {
            byte[] msg = bytes(len, len);
            // Both ciphers are re-initialised for each length, so every message starts from the
            // spec's IV.
            ours.init(Cipher.ENCRYPT_MODE, key, spec);
            jdk.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] expected = jdk.doFinal(msg);
            assertArrayEquals(expected, ours.doFinal(msg), t + ", " + len + " bytes");
            ours.init(Cipher.DECRYPT_MODE, key, spec);
            assertArrayEquals(msg, ours.doFinal(expected), t + ", decrypt, " + len + " bytes");
        }
    }

    /**
     * The encoding must match the JDK's byte for byte and decode back to the same effective bits
     * and IV, including 256.
     */
    @ParameterizedTest
    @ValueSource(ints = {40, 64, 128, 256})
    void rc2ParametersEncodeAsJdk(int effectiveBits) throws Exception {
        RC2ParameterSpec spec = new RC2ParameterSpec(effectiveBits, bytes(8, 3));
        AlgorithmParameters jdk = AlgorithmParameters.getInstance("RC2", "SunJCE");
        jdk.init(spec);
        AlgorithmParameters ours = AlgorithmParameters.getInstance("RC2", "Zalmerix");
        ours.init(spec);
        assertArrayEquals(jdk.getEncoded(), ours.getEncoded());
        AlgorithmParameters back = AlgorithmParameters.getInstance("RC2", "Zalmerix");
        back.init(jdk.getEncoded());
        RC2ParameterSpec decoded = back.getParameterSpec(RC2ParameterSpec.class);
        assertEquals(effectiveBits, decoded.getEffectiveKeyBits());
        assertArrayEquals(spec.getIV(), decoded.getIV());
    }

    /** RFC 6229, 40-bit key 0102030405, key stream at offsets 0 and 16. */
    @Test
    void rc4KeyStreamTwiceAfterOneInit() throws Exception {
        // Encrypting zero bytes returns the key stream itself, here the first 32 bytes.
        byte[] expected = hex("b2396305f03dc027ccc3524a0a1118a8" + "6982944f18fc82d589c403a47a0d0919");
        Cipher c = Cipher.getInstance("RC4", "Zalmerix");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex("0102030405"), "RC4"));
        // doFinal resets the cipher to its state after init, so the second pass must give the same
        // key stream from offset 0.
        assertArrayEquals(expected, c.doFinal(new byte[32]));
        byte[] again = new byte[32];
        // Splitting the input 20 + 12 checks that update and doFinal continue one stream across
        // the call boundary.
        System.arraycopy(c.update(new byte[20]), 0, again, 0, 20);
        System.arraycopy(c.doFinal(new byte[12]), 0, again, 20, 12);
        assertArrayEquals(expected, again);
    }

    /** RFC 2040 section 8 (RC5-32, CBC), and RC5-32/12/16 with key 0 through the defaults. */
    @ParameterizedTest
    @CsvSource({
        "00,0,0000000000000000,0000000000000000,7a7bba4d79111d1e",
        "00,0,0000000000000000,ffffffffffffffff,797bba4d78111d1e",
        "00,0,0000000000000001,0000000000000000,7a7bba4d79111d1f",
        "00,0,0102030405060708,1020304050607080,8b9ded91ce7794a6",
        "00,2,0000000000000000,0000000000000000,dca2694bf40e0788",
        "00000000000000000000000000000000,-1,0000000000000000,0000000000000000,21a5dbee154b8f6d"})
    void rc5Vectors(String key, int rounds, String iv, String plain, String cipher) throws Exception {
        // NoPadding with 8-byte inputs means each vector is exactly one RC5-32 block.
        Cipher c = Cipher.getInstance("RC5/CBC/NoPadding", "Zalmerix");
        SecretKeySpec k = new SecretKeySpec(hex(key), "RC5");
        // A rounds value of -1 selects a bare IvParameterSpec, so the rounds and word size come
        // from the cipher's defaults. Otherwise the spec passes version 16, the given rounds and a
        // 32-bit word size.
        AlgorithmParameterSpec spec = rounds < 0 ? new IvParameterSpec(hex(iv))
                : new RC5ParameterSpec(16, rounds, 32, hex(iv));
        c.init(Cipher.ENCRYPT_MODE, k, spec);
        assertArrayEquals(hex(cipher), c.doFinal(hex(plain)));
        c.init(Cipher.DECRYPT_MODE, k, spec);
        assertArrayEquals(hex(plain), c.doFinal(hex(cipher)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"RC2", "RC4", "RC5"})
    void generatedKeysHave128BitsAndWork(String alg) throws Exception {
        // The default key size must be 16 bytes.
        SecretKey key = KeyGenerator.getInstance(alg, "Zalmerix").generateKey();
        assertEquals(16, key.getEncoded().length);
        Cipher c = Cipher.getInstance(alg, "Zalmerix");
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] msg = bytes(21, 4);
        byte[] ct = c.doFinal(msg);
        // A cipher that made its own IV at encryption reports it through getIV, and decryption
        // must be given it; RC4 reports none, so a null spec is passed.
        c.init(Cipher.DECRYPT_MODE, key, c.getIV() == null ? null : new IvParameterSpec(c.getIV()));
        assertArrayEquals(msg, c.doFinal(ct));
    }

    /** The form the PBES2 ciphers use: name/CBC/PKCS5Padding with an 8-byte IvParameterSpec. */
    @ParameterizedTest
    @CsvSource({"DES,8", "TDES,24", "DESX,24", "ARC4,16", "ARC2,16", "RC5,16"})
    void pbes2Form(String alg, int keyLen) throws Exception {
        // Each CSV row gives the key length in bytes, such as 24 for TDES and DESX.
        SecretKeySpec key = new SecretKeySpec(bytes(keyLen, 5), alg);
        // ARC4 is given the same mode, padding and 8-byte IV as the block ciphers; only a round
        // trip is required of it.
        IvParameterSpec iv = new IvParameterSpec(bytes(8, 6));
        Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5Padding", "Zalmerix");
        c.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] msg = bytes(27, 7);
        byte[] ct = c.doFinal(msg);
        c.init(Cipher.DECRYPT_MODE, key, iv);
        assertArrayEquals(msg, c.doFinal(ct));
    }
}
