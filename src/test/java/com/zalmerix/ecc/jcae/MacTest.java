/*
 * Checks the provider's HMAC, CMAC and AES-XCBC-MAC implementations against published vectors.
 * Every vector goes through assertMac, which uses one Mac instance four times in a row: twice in a
 * single doFinal, then twice fed in pieces. A match on every run also shows that doFinal resets
 * the Mac for the next message. A generated HMAC key is checked against SunJCE's Mac given the
 * same raw bytes.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.HexFormat;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.AESParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** HMAC (RFC 2202, RFC 4231), CMAC (RFC 4493) and AES-XCBC-MAC (RFC 3566). */
class MacTest {

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /**
     * Shared hex codec for keys, messages and expected tags.
     */
    private static final HexFormat HEX = HexFormat.of();
    /**
     * The long-key test message; the CSV word LONG selects it.
     */
    private static final String LONG_KEY_TEXT = "Test Using Larger Than Block-Size Key - Hash Key First";
    /** RFC 4493's message; its vectors use the first 0, 16, 40 and 64 bytes. */
    private static final String CMAC_MSG = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
        + "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710";

    /** The same Mac, twice in one call and twice in pieces (empty pieces and whole blocks among them). */
    private static void assertMac(Mac mac, byte[] msg, String expectedHex) {
        byte[] expected = HEX.parseHex(expectedHex);
        for (int round = 0; round < 2; round++) {
            assertArrayEquals(expected, mac.doFinal(msg), "one call, round " + round);
        }
        // The piece sizes include 0 to exercise empty updates, and 16 and 32 to end pieces exactly
        // on AES block boundaries. A piece is cut short when the message runs out.
        int[] pieces = {0, 1, 16, 5, 0, 11, 3, 16, 32, 13};
        for (int round = 0; round < 2; round++) {
            // Starting i at round shifts the piece sequence in round 1. For a 40-byte message,
            // round 0 feeds 0, 1, 16, 5, 0, 11, 3 and then 4 (16 capped) = 40 bytes. Round 1
            // starts 1, 16, 5, ...
            for (int off = 0, i = round; off < msg.length; i++) {
                int n = Math.min(msg.length - off, pieces[i % pieces.length]);
                mac.update(msg, off, n);
                off += n;
            }
            // The no-argument doFinal returns the tag of everything fed since the last doFinal. A
            // match shows the earlier calls left no state behind.
            assertArrayEquals(expected, mac.doFinal(), "in pieces, round " + round);
        }
    }

    @ParameterizedTest
    @CsvSource({
        "HmacMD5, 16, 0b, Hi There, 9294727a3638bb1c13f48ef8158bfc9d",
        "HmacMD5, 80, aa, LONG, 6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd",
        "HmacSHA1, 20, 0b, Hi There, b617318655057264e28bc0b6fb378c8ef146be00",
        "HmacSHA1, 80, aa, LONG, aa4ae5e15272d00e95705637ce8a3b55ed402112",
        "HmacSHA224, 20, 0b, Hi There, 896fb1128abbdf196832107cd49df33f47b4b1169912ba4f53684b22",
        "HmacSHA256, 20, 0b, Hi There, b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7",
        "HmacSHA256, 131, aa, LONG, 60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54",
        "HmacSHA384, 20, 0b, Hi There, afd03944d84895626b0825f4ab46907f15f9dadbe4101ec682aa034c7cebc59c"
            + "faea9ea9076ede7f4af152e8b2fa9cb6",
        "HmacSHA512, 131, aa, LONG, 80b24263c7c1a3ebb71493c1dd7be8b49b46d1f41b4aeec1121b013783f8f352"
            + "6b56d037e05f2598bd0fd2215d6a1e5295e64f73f63f0aec8b915a985d786598",
    })
    void hmacRfcVectors(String alg, int keyLen, String keyByte, String text, String expected) throws Exception {
        Mac mac = Mac.getInstance(alg, "Zalmerix");
        // keyByte is repeated keyLen times, so "0b" with 20 gives twenty 0x0b bytes. The 80- and
        // 131-byte keys are longer than the hash block, so the HMAC must hash the key first.
        mac.init(new SecretKeySpec(HEX.parseHex(keyByte.repeat(keyLen)), alg));
        assertMac(mac, (text.equals("LONG") ? LONG_KEY_TEXT : text).getBytes(StandardCharsets.US_ASCII), expected);
    }

    @Test
    void hmacKeyGeneratorKeyWorksInTheMac() throws Exception {
        // A random key has no published vector, so SunJCE's HmacSHA256 over the same encoded bytes
        // supplies the expected value.
        SecretKey key = KeyGenerator.getInstance("HmacSHA256", "Zalmerix").generateKey();
        Mac ours = Mac.getInstance("HmacSHA256", "Zalmerix");
        ours.init(key);
        Mac jdk = Mac.getInstance("HmacSHA256", "SunJCE");
        jdk.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
        byte[] msg = "message".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(jdk.doFinal(msg), ours.doFinal(msg));
    }

    @ParameterizedTest
    @CsvSource({
        "0, bb1d6929e95937287fa37d129b756746",
        "16, 070a16b46b4d4144f79bdd9dd04a287c",
        "40, dfa66747de9ae63030ca32611497c827",
        "64, 51f0bebf7e3b9d92fc49741779363cfe",
    })
    void cmacRfc4493(int len, String expected) throws Exception {
        Mac mac = Mac.getInstance("CMAC", "Zalmerix");
        // The parameter spec chooses AES as the CMAC block cipher and 16 as the output length,
        // matching the 16-byte expected values.
        mac.init(new SecretKeySpec(HEX.parseHex("2b3f4c92420bce57e3989dce43c2c7c5"), "AES"),
            new CMACAlgorithmParameterSpec(new AESParameterSpec(), 16));
        // copyOf keeps the first len bytes of the 64-byte message; len 0 gives the empty message.
        assertMac(mac, java.util.Arrays.copyOf(HEX.parseHex(CMAC_MSG), len), expected);
    }

    /** The 128-bit values; AES-XCBC-MAC-96 gives their first 12 bytes. Messages are 00 01 02 ... */
    @ParameterizedTest
    @CsvSource({
        "0, 75f0251d528ac01c4573dfd584d79f29",
        "3, 5b376580ae2f19afe7219ceef172756f",
        "16, d2a246fa349b68a79998a4394ff7a263",
        "20, 47f51b4564966215b8985c63055ed308",
        "32, f54f0ec8d2b9f3d36807734bd5283fd4",
        "34, becbb3bccdb518a30677d5481fb6b4d8",
    })
    void xcbcRfc3566(int len, String expected) throws Exception {
        // The message is the byte sequence 0, 1, ..., len - 1.
        byte[] msg = new byte[len];
        for (int i = 0; i < len; i++) {
            msg[i] = (byte) i;
        }
        SecretKeySpec key = new SecretKeySpec(HEX.parseHex("009e604a6e419cd6a010ed980eea3d8a"), "AES");
        Mac mac128 = Mac.getInstance("AES-XCBC-MAC-128", "Zalmerix");
        mac128.init(key);
        assertMac(mac128, msg, expected);
        Mac mac96 = Mac.getInstance("AES-XCBC-MAC-96", "Zalmerix");
        mac96.init(key);
        // 24 hex characters are 12 bytes, so the 96-bit variant must equal the first 12 bytes of
        // the 128-bit tag.
        assertMac(mac96, msg, expected.substring(0, 24));
    }
}
