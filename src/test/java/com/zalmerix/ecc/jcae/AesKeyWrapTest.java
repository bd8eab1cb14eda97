/*
 * Checks the provider's AES key-wrap ciphers against fixed wrapped outputs and against the JDK's
 * AESWrap, then checks that a wrong KEK or a wrongly sized KEK is refused. Each vector wraps a
 * key, unwraps the result under the same KEK and compares bytes. The same Cipher object is
 * re-initialised for wrap, unwrap and encrypt in turn, so each init must fully replace the
 * previous mode.
 */
package com.zalmerix.ecc.jcae;

import static com.zalmerix.ecc.jcae.AesCipherTest.hex;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Cipher AESWrap / AESKeyWrap and their -128/-192/-256 forms. */
class AesKeyWrapTest {

    /**
     * Skips registration when a provider of that name is already installed, as another test class
     * in the same run may have done.
     */
    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    static final String KEK = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
    static final String DATA = "00112233445566778899aabbccddeeff000102030405060708090a0b0c0d0e0f";

    /** RFC 3394 sections 4.1 to 4.6. */
    @ParameterizedTest
    @CsvSource({
        "AESWrap, 16, 16, 1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5",
        "AESKeyWrap-192, 24, 16, 96778b25ae6ca435f92b5b97c050aed2468ab8a17ad84e5d",
        "AESWrap-256, 32, 16, 64e8c3f9ce0f5ba263e9777905818a2a93c8191e7d6e8ae7",
        "AESKeyWrap, 24, 24, 031d33264e15d33268f24ec260743edce1c6c7ddee725a936ba814915c6762d2",
        "AESWrap-256, 32, 24, a8f9bc1612c68b3ff6e6f4fbe30e71e4769c8b80a32cb8958cd5d17d6b254da1",
        "AESKeyWrap-256, 32, 32, 28c9f404c4b810f4cbccb35cfb87f8263f5786e2d80ed326cbc7f0e71a99f43bfb988b9b7a02dd21"})
    void rfc3394Vectors(String name, int kekLen, int dataLen, String expected) throws Exception {
        // Two hex digits make one byte, so kekLen 24 takes the first 48 digits of KEK and yields a
        // 24-byte key; DATA is cut the same way.
        SecretKeySpec kek = new SecretKeySpec(hex(KEK.substring(0, 2 * kekLen)), "AES");
        SecretKeySpec data = new SecretKeySpec(hex(DATA.substring(0, 2 * dataLen)), "AES");
        Cipher c = Cipher.getInstance(name, "Zalmerix");
        c.init(Cipher.WRAP_MODE, kek);
        // Each expected value is 8 bytes longer than its input: 16 data bytes wrap to 48 hex
        // digits, which is 24 bytes.
        byte[] wrapped = c.wrap(data);
        assertArrayEquals(hex(expected), wrapped);
        c.init(Cipher.UNWRAP_MODE, kek);
        Key back = c.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        assertArrayEquals(data.getEncoded(), back.getEncoded());

        // The encrypt-mode path, fed the raw key bytes, must match SunJCE's AESWrap byte for byte.
        Cipher jdk = Cipher.getInstance("AESWrap", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, kek);
        c.init(Cipher.ENCRYPT_MODE, kek);
        assertArrayEquals(jdk.doFinal(data.getEncoded()), c.doFinal(data.getEncoded()));
    }

    @Test
    void wrongKekAndWrongKekSizeAreRejected() throws Exception {
        SecretKeySpec kek = new SecretKeySpec(hex(KEK.substring(0, 32)), "AES");
        Cipher c = Cipher.getInstance("AESWrap", "Zalmerix");
        c.init(Cipher.WRAP_MODE, kek);
        byte[] wrapped = c.wrap(new SecretKeySpec(hex(DATA.substring(0, 32)), "AES"));
        byte[] other = kek.getEncoded();
        // Flips the low bit of the last byte of the 16-byte KEK, so unwrapping under this KEK must
        // throw InvalidKeyException.
        other[15] ^= 1;
        c.init(Cipher.UNWRAP_MODE, new SecretKeySpec(other, "AES"));
        assertThrows(InvalidKeyException.class, () -> c.unwrap(wrapped, "AES", Cipher.SECRET_KEY));

        // hex(KEK) gives all 32 bytes, which the fixed 128-bit form must refuse at init.
        Cipher fixed = Cipher.getInstance("AESWrap-128", "Zalmerix");
        assertThrows(InvalidKeyException.class,
            () -> fixed.init(Cipher.WRAP_MODE, new SecretKeySpec(hex(KEK), "AES")));
    }
}
