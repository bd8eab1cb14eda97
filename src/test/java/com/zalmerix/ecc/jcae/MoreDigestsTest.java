/*
 * Checks the provider's MD2, RIPEMD-160 and MMO digests against published vectors, each hashed in
 * one call and then in 3-byte pieces on the same instance. RIPEMD-160 is also checked on a million
 * 'a' bytes fed in 1000-byte chunks. MD2 is compared with the SUN provider for every length from 0
 * to 69 bytes, fed in random-sized pieces.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.HexFormat;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** MD2 (RFC 1319), RIPEMD-160 (its authors' vectors) and MMO (ZigBee vectors). */
class MoreDigestsTest {

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /**
     * 80 ASCII digits; the CSV word DIGITS selects this message.
     */
    private static final String DIGITS = "1234567890".repeat(8);

    /** The message is ASCII text, or hex after "0x". */
    @ParameterizedTest
    @CsvSource({
        "MD2, '', 8350e5a3e24c153df2275c9f80692773",
        "MD2, abc, da853b0d3f88d99b30283a69e6ded6bb",
        "MD2, message digest, ab4f496bfb2a530b219ff33031fe06b0",
        "MD2, abcdefghijklmnopqrstuvwxyz, 4e8ddff3650292ab5a4108c3aa47940b",
        "MD2, DIGITS, d5976f79d83d3a0dc9806c3c66f3efd8",
        "RIPEMD-160, '', 9c1185a5c5e9fc54612808977ee8f548b2258d31",
        "RIPEMD-160, abc, 8eb208f7e05d987a9b044a8e98c6b087f15a0bfc",
        "RIPEMD-160, message digest, 5d0689ef49d2fae572b881b123a85ffa21595f36",
        "RIPEMD, abcdefghijklmnopqrstuvwxyz, f71c27109c692c1b56bbdceb5b9d2865b3708dbc",
        "RIPEMD-160, DIGITS, 9b752e45573d4b39f4dbd3323cab82bf63326bfb",
        "MMO, 0xc0, ae3a102a28d43ee0d4a09e22788b206c",
        "MMO, 0xc0c1c2c3c4c5c6c7c8c9cacbcccdcecf, a7977e88bc0b61e8210827109a228f2d",
    })
    void publishedVectorsInOneCallAndInPieces(String alg, String text, String expectedHex) throws Exception {
        byte[] msg = text.equals("DIGITS") ? DIGITS.getBytes(StandardCharsets.US_ASCII)
            : text.startsWith("0x") ? HexFormat.of().parseHex(text.substring(2))
            : text.getBytes(StandardCharsets.US_ASCII);
        byte[] expected = HexFormat.of().parseHex(expectedHex);
        // The name may be an alias such as "RIPEMD"; the provider must resolve it to the same
        // digest.
        MessageDigest md = MessageDigest.getInstance(alg, "Zalmerix");
        assertArrayEquals(expected, md.digest(msg), "one call");
        // Pieces of 3 rarely line up with the block size, and the last piece is shorter. An empty
        // message skips the loop, so digest() then hashes nothing.
        for (int off = 0; off < msg.length; off += 3) {
            md.update(msg, off, Math.min(3, msg.length - off));
        }
        // digest(msg) above reset the instance, so this result covers only the pieced bytes.
        assertArrayEquals(expected, md.digest(), "in pieces of 3");
    }

    @Test
    void ripemd160OfAMillionAs() throws Exception {
        MessageDigest md = MessageDigest.getInstance("RIPEMD-160", "Zalmerix");
        byte[] chunk = new byte[1000];
        java.util.Arrays.fill(chunk, (byte) 'a');
        // 1000 updates of 1000 bytes feed exactly 1,000,000 'a' characters.
        for (int i = 0; i < 1000; i++) {
            md.update(chunk);
        }
        assertEquals("52783243c1697bdbe16d37f97f68f08325dc1528", HexFormat.of().formatHex(md.digest()));
    }

    @Test
    void md2EqualsJdkAcrossBlockBoundaries() throws Exception {
        MessageDigest ours = MessageDigest.getInstance("MD2", "Zalmerix");
        MessageDigest jdk = MessageDigest.getInstance("MD2", "SUN");
        // A fixed seed makes the lengths, contents and piece sizes repeatable between runs.
        Random rnd = new Random(11);
        // Lengths 0 to 69 cross MD2's 16-byte block boundaries at 16, 32, 48 and 64, including the
        // exact multiples.
        for (int len = 0; len < 70; len++) {
            byte[] msg = new byte[len];
            rnd.nextBytes(msg);
            for (int off = 0; off < len; ) {
                // Each piece is 1 to 20 bytes, capped at what remains of the message.
                int n = Math.min(len - off, 1 + rnd.nextInt(20));
                ours.update(msg, off, n);
                off += n;
            }
            // ours.digest() also resets the instance before the next length.
            assertArrayEquals(jdk.digest(msg), ours.digest(), len + " bytes");
        }
    }
}
