/*
 * Tests the provider's authenticated AES modes, GCM and CCM*, through the JCA Cipher and
 * AlgorithmParameters APIs. Published vectors fix exact outputs. SunJCE is the reference for GCM
 * and for unauthenticated CCM*, which must equal plain CTR. Random piecewise feeding through
 * inPieces checks that buffering across update calls leaves results unchanged. Further tests cover
 * serialization of a half-fed GCM transform, tag rejection on altered ciphertext, and parameters
 * that go through their encoding and back into a cipher.
 */
package com.zalmerix.ecc.jcae;

import static com.zalmerix.ecc.jcae.AesCipherTest.hex;
import static com.zalmerix.ecc.jcae.AesCipherTest.inPieces;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AlgorithmParameters;
import java.security.Security;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.CCMSTARParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalmerix.ecc.spec.GCMParameterSpec;

/** Cipher AES/GCM and AES/CCMSTAR, AlgorithmParameters GCM and CCMSTAR. */
class AesAeadTest {

    @BeforeAll
    static void install() {
        // Both test classes run this check, so whichever runs first installs the provider and the
        // other finds it in place.
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    @Test
    void gcmPublishedVector() throws Exception {
        // Test case 4 of the GCM specification (McGrew and Viega).
        SecretKeySpec key = new SecretKeySpec(hex("fe0dadcfc4cf3d2770a194efec452de2"), "AES");
        // This GCMParameterSpec takes the IV, the associated data and the tag length in bytes. 16
        // means a 128-bit tag, the same value the JDK spec receives in the next test.
        GCMParameterSpec spec = new GCMParameterSpec(hex("cafebabefacedbaddecaf888"),
            hex("feedfacedeadbeeffeedfacedeadbeefabaddad2"), 16);
        byte[] pt = hex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
            + "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
        // Encryption output is the ciphertext followed by the tag: 60 plaintext bytes give 76
        // bytes, 16 of them tag.
        byte[] ct = hex("42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e"
            + "21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091"
            + "5bc94fbc3221a5db94fae95ae7121a47");
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding", "Zalmerix");
        c.init(Cipher.ENCRYPT_MODE, key, spec);
        assertArrayEquals(ct, c.doFinal(pt));
        // getIV must return the IV from the spec, not a newly generated one.
        assertArrayEquals(hex("cafebabefacedbaddecaf888"), c.getIV());
        // Decrypting with the same key and spec makes the cipher verify the tag over the same
        // associated data before returning the plaintext.
        c.init(Cipher.DECRYPT_MODE, key, spec);
        assertArrayEquals(pt, c.doFinal(ct));
    }

    @Test
    void gcmEqualsJdkAndDecryptsInPieces() throws Exception {
        Random rnd = new Random(3);
        // Lengths cover empty input, less than a block, exactly one block, a partial final block
        // and many blocks. An IV of 8 or 20 bytes takes GCM's hashed-IV path, unlike 12. The
        // associated data is len % 21 bytes, which gives 0, 5, 16, 20, 19 and 2.
        for (int len : new int[] {0, 5, 16, 20, 61, 8192}) {
            for (int ivLen : new int[] {12, 8, 20}) {
                byte[] k = new byte[32], iv = new byte[ivLen], aad = new byte[len % 21], msg = new byte[len];
                rnd.nextBytes(k);
                rnd.nextBytes(iv);
                rnd.nextBytes(aad);
                rnd.nextBytes(msg);
                SecretKeySpec key = new SecretKeySpec(k, "AES");
                Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE");
                jdk.init(Cipher.ENCRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(128, iv));
                jdk.updateAAD(aad);
                // SunJCE's one-shot output, ciphertext plus tag, is the reference.
                byte[] expected = jdk.doFinal(msg);

                GCMParameterSpec spec = new GCMParameterSpec(iv, aad, 16);
                Cipher ours = Cipher.getInstance("AES/GCM/NoPadding", "Zalmerix");
                ours.init(Cipher.ENCRYPT_MODE, key, spec);
                assertArrayEquals(expected, inPieces(ours, msg, rnd), len + " bytes, iv " + ivLen);
                ours.init(Cipher.DECRYPT_MODE, key, spec);
                // Twenty decryptions after a single init, each split at random, require every
                // doFinal to return the cipher to its initialised state.
                for (int i = 0; i < 20; i++) {
                    assertArrayEquals(msg, inPieces(ours, expected, rnd), len + " bytes, iv " + ivLen);
                }
            }
        }
    }

    /** A GCM transform serialized while part of a block waits goes on from where it stopped. */
    @Test
    void gcmTransformSerializedMidBlockResumes() throws Exception {
        byte[] msg = new byte[37];
        new Random(2).nextBytes(msg);
        // Both runs use the same argument array and a fresh init, so their outputs must agree.
        Object[] args = {"AES", new byte[12], new byte[3], 16, new byte[16]};
        CryptoTransform gcm = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "GCM");
        gcm.init(CryptoTransform.ENCRYPT, args, new Random());
        byte[] expected = gcm.transform(msg, 0, msg.length, true);
        gcm.init(CryptoTransform.ENCRYPT, args, new Random());
        ByteArrayOutputStream got = new ByteArrayOutputStream(), saved = new ByteArrayOutputStream();
        // 21 bytes are one full 16-byte block plus 5 bytes, which is the mid-block state the
        // serialized object must carry.
        got.write(gcm.transform(msg, 0, 21, false));
        new ObjectOutputStream(saved).writeObject(gcm);
        CryptoTransform back = (CryptoTransform) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
        // The restored copy takes the remaining 16 bytes (21 + 16 = 37) with the final flag. Its
        // output appended to the first part must equal the one-shot result.
        got.write(back.transform(msg, 21, 16, true));
        assertArrayEquals(expected, got.toByteArray());
    }

    @Test
    void ccmPublishedVectorInOneCallAndInPieces() throws Exception {
        // RFC 3610, packet vector #1.
        SecretKeySpec key = new SecretKeySpec(hex("c0965aa5e23cb74395fa1141a5a22e99"), "AES");
        // A 13-byte nonce leaves a 2-byte CCM length field (15 - 13); the MAC is 8 bytes.
        CCMSTARParameterSpec spec = new CCMSTARParameterSpec(hex("00000003020100a0a1a2a3a4a5"), hex("0001020304050607"), 8);
        byte[] pt = hex("08090a0b0c0d0e0f101112131415161718191a1b1c1d1e");
        // 23 plaintext bytes plus the 8-byte MAC give these 31 bytes.
        byte[] ct = hex("588c979a61c663d2f066d0c2c0f989806d5f6b61dac38417e8d12cfdf926e0");
        Random rnd = new Random(9);
        Cipher c = Cipher.getInstance("AES/CCMSTAR/NoPadding", "Zalmerix");
        c.init(Cipher.ENCRYPT_MODE, key, spec);
        assertArrayEquals(ct, c.doFinal(pt));
        assertArrayEquals(hex("00000003020100a0a1a2a3a4a5"), c.getIV());
        // Encrypting again after one init relies on each doFinal restoring the initialised state,
        // which the chunked runs then check.
        for (int i = 0; i < 10; i++) {
            assertArrayEquals(ct, inPieces(c, pt, rnd));
        }
        c.init(Cipher.DECRYPT_MODE, key, spec);
        for (int i = 0; i < 10; i++) {
            assertArrayEquals(pt, inPieces(c, ct, rnd));
        }
    }

    @Test
    void ccmStarWithoutMacIsCtrFromCounterOne() throws Exception {
        Random rnd = new Random(4);
        // The 16-byte counter block is 1 flag byte, the 13 nonce bytes and a 2-byte counter.
        byte[] k = new byte[16], nonce = new byte[13], msg = new byte[37];
        rnd.nextBytes(k);
        rnd.nextBytes(nonce);
        rnd.nextBytes(msg);
        SecretKeySpec key = new SecretKeySpec(k, "AES");
        byte[] a1 = new byte[16];
        a1[0] = 1; // flags: L - 1 with a 2-byte counter
        System.arraycopy(nonce, 0, a1, 1, 13);
        // In CCM, counter block 0 is kept for the MAC, so encryption starts at counter 1. Without
        // a MAC, CCM* must equal CTR started from this block.
        a1[15] = 1;
        Cipher jdk = Cipher.getInstance("AES/CTR/NoPadding", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(a1));
        byte[] expected = jdk.doFinal(msg);

        Cipher ours = Cipher.getInstance("AES/CCMSTAR/NoPadding", "Zalmerix");
        // The nonce-only constructor gives NO_AUTH parameters, so no MAC is appended and the
        // output length equals the input length.
        ours.init(Cipher.ENCRYPT_MODE, key, new CCMSTARParameterSpec(nonce));
        assertArrayEquals(expected, inPieces(ours, msg, rnd));
        ours.init(Cipher.DECRYPT_MODE, key, new CCMSTARParameterSpec(nonce));
        assertArrayEquals(msg, inPieces(ours, expected, rnd));
    }

    @Test
    void alteredCiphertextFailsAuthentication() throws Exception {
        SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        // Each case pairs a transformation with a spec carrying 3 bytes of associated data; the
        // tags are 16 and 8 bytes.
        Object[][] cases = {
            {"AES/GCM/NoPadding", new GCMParameterSpec(new byte[12], new byte[3], 16)},
            {"AES/CCMSTAR/NoPadding", new CCMSTARParameterSpec(new byte[13], new byte[3], 8)}};
        for (Object[] cs : cases) {
            Cipher c = Cipher.getInstance((String) cs[0], "Zalmerix");
            c.init(Cipher.ENCRYPT_MODE, key, (java.security.spec.AlgorithmParameterSpec) cs[1]);
            byte[] ct = c.doFinal(new byte[20]);
            // Flipping one bit of the fourth byte changes the 20-byte body rather than the tag,
            // and tag verification must then fail.
            ct[3] ^= 1;
            c.init(Cipher.DECRYPT_MODE, key, (java.security.spec.AlgorithmParameterSpec) cs[1]);
            // The test requires an unchecked exception, and any RuntimeException subclass passes.
            assertThrows(RuntimeException.class, () -> c.doFinal(ct), (String) cs[0]);
        }
    }

    @Test
    void parametersFromTheCipherEncodeAndDecodeBack() throws Exception {
        SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        byte[] iv = hex("cafebabefacedbaddecaf888");
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding", "Zalmerix");
        // With null associated data and a 16-byte tag, the encoding must match SunJCE's encoding
        // for the same IV and a 128-bit tag.
        gcm.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(iv, null, 16));
        AlgorithmParameters jdk = AlgorithmParameters.getInstance("GCM", "SunJCE");
        jdk.init(new javax.crypto.spec.GCMParameterSpec(128, iv));
        assertArrayEquals(jdk.getEncoded(), gcm.getParameters().getEncoded());

        Cipher ccm = Cipher.getInstance("AES/CCMSTAR/NoPadding", "Zalmerix");
        ccm.init(Cipher.ENCRYPT_MODE, key, new CCMSTARParameterSpec(hex("00000003020100a0a1a2a3a4a5"), hex("0001020304"), 8));
        byte[] ct = ccm.doFinal(new byte[7]);
        AlgorithmParameters back = AlgorithmParameters.getInstance("CCMSTAR", "Zalmerix");
        // Decoding from the encoded bytes shows that the encoding carries the associated data and
        // MAC length along with the nonce.
        back.init(ccm.getParameters().getEncoded());
        CCMSTARParameterSpec spec = back.getParameterSpec(CCMSTARParameterSpec.class);
        assertEquals(CCMSTARParameterSpec.AUTH, spec.getEncodingStyle());
        assertArrayEquals(hex("0001020304"), spec.getAssociatedData());
        assertEquals(8, spec.getMacLength());
        // The decoded parameters alone must be enough to decrypt the 7 zero bytes.
        ccm.init(Cipher.DECRYPT_MODE, key, back);
        assertArrayEquals(new byte[7], ccm.doFinal(ct));
    }
}
