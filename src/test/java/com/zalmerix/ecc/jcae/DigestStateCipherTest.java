/*
 * Treats a message digest as a Cipher whose parameters hold the digest's state partway through a
 * message. Part of the message goes into one cipher, and its state is exported through
 * getParameters. That state is imported into fresh ciphers, either as AlgorithmParameters or as a
 * parameter spec, and finishing the rest must equal the SUN provider's digest of the whole
 * message.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Cipher SHA-1...SHA-512/MD5: a digest whose state is saved after part one and resumed elsewhere. */
class DigestStateCipherTest {

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512"})
    void stateSavedAfterPartOneResumesInANewCipher(String alg) throws Exception {
        byte[] msg = new byte[300];
        new Random(5).nextBytes(msg);
        byte[] expected = MessageDigest.getInstance(alg, "SUN").digest(msg);

        // Cuts at the empty prefix, mid-block, 128 (two 64-byte blocks, or one 128-byte block for
        // SHA-384 and SHA-512) and the whole message, which leaves an empty second part.
        for (int cut : new int[] {0, 77, 128, 300}) {
            Cipher first = Cipher.getInstance(alg, "Zalmerix");
            // No key is used; the cast selects the init overload that takes a Key.
            first.init(Cipher.ENCRYPT_MODE, (Key) null);
            first.update(Arrays.copyOf(msg, cut));
            // The encoded digest state after the first cut bytes.
            byte[] saved = first.getParameters().getEncoded();

            // The state travels as its encoding into AlgorithmParameters of the same name.
            AlgorithmParameters params = AlgorithmParameters.getInstance(alg, "Zalmerix");
            params.init(saved);
            Cipher second = Cipher.getInstance(alg, "Zalmerix");
            second.init(Cipher.ENCRYPT_MODE, (Key) null, params);
            assertArrayEquals(expected, second.doFinal(msg, cut, msg.length - cut), alg + " cut at " + cut);
            // doFinal leaves the cipher at the resumed state again.
            assertArrayEquals(expected, second.doFinal(msg, cut, msg.length - cut), alg + " again");

            // The same state as a parameter spec.
            Cipher third = Cipher.getInstance(alg, "Zalmerix");
            // Decrypt mode is used here and must give the same digest.
            third.init(Cipher.DECRYPT_MODE, (Key) null,
                params.getParameterSpec(MessageDigestAsCipherParameterSpec.class));
            byte[] out = new byte[expected.length];
            third.update(msg, cut, msg.length - cut);
            // Writes the digest into out at offset 0; out is sized to the digest length.
            third.doFinal(out, 0);
            assertArrayEquals(expected, out, alg + " from the spec");

            // The first cipher, never re-initialised, must also finish correctly from its own
            // state.
            assertArrayEquals(expected, first.doFinal(msg, cut, msg.length - cut), alg + " first cipher");
        }
    }
}
