/*
 * Checks that the provider's message digests produce the same bytes as the JDK's SUN provider for
 * each listed algorithm. Each message is hashed once in a single call and once fed in random-size
 * updates. Both digest instances are reused across all lengths, so the test also relies on every
 * digest call resetting its instance.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.security.MessageDigest;
import java.security.Security;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DigestTest {

    @BeforeAll
    static void install() {
        // Registration is guarded because other test classes in the same JVM add the same
        // provider, and adding it twice is not needed.
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /** Lengths around the padding and block boundaries of 64- and 128-byte blocks. */
    private static final int[] LENGTHS = {0, 1, 55, 56, 63, 64, 65, 111, 112, 127, 128, 129, 1000};

    @ParameterizedTest
    @ValueSource(strings = {"SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD5"})
    void equalsJdkInOneCallAndInPieces(String alg) throws Exception {
        MessageDigest ours = MessageDigest.getInstance(alg, "Zalmerix");
        MessageDigest jdk = MessageDigest.getInstance(alg, "SUN");
        // The fixed seed makes the messages and the chunk sizes the same on every run, so a
        // failure can be reproduced.
        Random rnd = new Random(7);
        for (int len : LENGTHS) {
            byte[] msg = new byte[len];
            rnd.nextBytes(msg);
            byte[] expected = jdk.digest(msg);
            assertArrayEquals(expected, ours.digest(msg), alg + " one call, " + len + " bytes");
            for (int off = 0; off < len; ) {
                // Chunks are 1 to 70 bytes, clipped to what remains, so they cross the 64- and
                // 128-byte block edges at varied points. For example, 129 bytes might go in as 70
                // and then 59. At length 0 the loop is skipped and only the empty digest is
                // compared.
                int n = Math.min(len - off, 1 + rnd.nextInt(70));
                ours.update(msg, off, n);
                off += n;
            }
            // Correct output here requires that the earlier digest(msg) reset the instance, since
            // the same object is hashing the message a second time.
            assertArrayEquals(expected, ours.digest(), alg + " in pieces, " + len + " bytes");
        }
    }
}
