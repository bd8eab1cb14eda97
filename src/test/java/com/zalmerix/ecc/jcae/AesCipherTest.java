/*
 * Compares the provider's AES ciphers, key generators, key factory and parameter encoding with
 * SunJCE. The helpers hex and inPieces are shared with the AEAD tests. inPieces splits input into
 * random chunks of 1 to 23 bytes, so every mode is exercised across block boundaries as well as in
 * a single call. Other tests cover key-size rules for the fixed-size names, IV creation on
 * encryption, recovery from a short output buffer, and the encoding shapes of the AES parameters.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.AESParameterSpec;
import javax.security.spec.CCMSTARParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Jobs 6: Cipher AES and AES-n, KeyGenerator and SecretKeyFactory AES, AlgorithmParameters AES. */
class AesCipherTest {

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /**
     * Reads each pair of hex digits as one byte. An odd trailing digit is ignored because the
     * length is halved, and a pair that is not hex throws NumberFormatException.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Feeds data through update in random pieces, then doFinal. */
    static byte[] inPieces(Cipher c, byte[] data, Random rnd) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; ) {
            // nextInt(23) gives 0 to 22, so chunks run from 1 to 23 bytes, capped by what is left,
            // and none is empty.
            int n = Math.min(data.length - off, 1 + rnd.nextInt(23));
            byte[] o = c.update(data, off, n);
            // update may return null when it only buffers the chunk, so nothing is written then.
            if (o != null) {
                out.write(o);
            }
            off += n;
        }
        // doFinal flushes buffered input and adds any padding or tag. It also resets the cipher,
        // so the same instance can be reused.
        out.write(c.doFinal());
        return out.toByteArray();
    }

    /**
     * ECB, CBC, CFB and OFB without padding get only multiples of 16 bytes. The padded and CTR
     * rows add lengths that end in a partial block, such as 5, 20 and 33.
     */
    @ParameterizedTest
    @CsvSource({
        "AES/ECB/NoPadding, 0 16 48",
        "AES/ECB/PKCS5Padding, 0 5 16 20 33",
        "AES/CBC/NoPadding, 0 16 48",
        "AES/CBC/PKCS5Padding, 0 5 16 20 33",
        "AES/CTR/NoPadding, 0 5 16 20 33",
        "AES/CFB/NoPadding, 16 48",
        "AES/OFB/NoPadding, 16 48"})
    void equalsJdkForEachKeySizeInOneCallAndInPieces(String transformation, String lengths) throws Exception {
        Random rnd = new Random(5);
        boolean ecb = transformation.contains("ECB");
        for (int keyLen : new int[] {16, 24, 32}) {
            for (String l : lengths.split(" ")) {
                byte[] k = new byte[keyLen], iv = new byte[16], msg = new byte[Integer.parseInt(l)];
                rnd.nextBytes(k);
                rnd.nextBytes(iv);
                rnd.nextBytes(msg);
                SecretKeySpec key = new SecretKeySpec(k, "AES");
                // ECB takes no IV, so both providers receive a null spec.
                IvParameterSpec ivSpec = ecb ? null : new IvParameterSpec(iv);
                Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
                jdk.init(Cipher.ENCRYPT_MODE, key, ivSpec);
                byte[] expected = jdk.doFinal(msg);
                String what = transformation + ", key " + keyLen + ", " + l + " bytes";

                // The provider's cipher is requested by its fixed-size name: a 24-byte key turns
                // AES into AES-192 (24 * 8), while SunJCE gets plain AES.
                Cipher ours = Cipher.getInstance(transformation.replace("AES", "AES-" + keyLen * 8), "Zalmerix");
                ours.init(Cipher.ENCRYPT_MODE, key, ivSpec);
                // The one-shot call comes before the chunked one on the same instance, so it also
                // checks that doFinal leaves the cipher ready for reuse.
                assertArrayEquals(expected, ours.doFinal(msg), what);
                assertArrayEquals(expected, inPieces(ours, msg, rnd), what + ", in pieces");
                ours.init(Cipher.DECRYPT_MODE, key, ivSpec);
                assertArrayEquals(msg, inPieces(ours, expected, rnd), what + ", decrypted in pieces");
            }
        }
    }

    @Test
    void ctrCarriesThroughTheTopCounterByteLikeTheJdk() throws Exception {
        SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        // The first increment turns 7fff...ff into 8000...00, carrying through all sixteen bytes.
        // 40 bytes need three counter blocks, so both providers must agree across that carry.
        IvParameterSpec iv = new IvParameterSpec(hex("7fffffffffffffffffffffffffffffff"));
        Cipher jdk = Cipher.getInstance("AES/CTR/NoPadding", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, key, iv);
        Cipher ours = Cipher.getInstance("AES/CTR/NoPadding", "Zalmerix");
        ours.init(Cipher.ENCRYPT_MODE, key, iv);
        assertArrayEquals(jdk.doFinal(new byte[40]), ours.doFinal(new byte[40]));
    }

    @Test
    void randomIvOnEncryptIsReturnedAsParametersAndRequiredOnDecrypt() throws Exception {
        SecretKeySpec key = new SecretKeySpec(hex("009e604a6e419cd6a010ed980eea3d8a"), "AES");
        Cipher ours = Cipher.getInstance("AES/CBC/PKCS5Padding", "Zalmerix");
        // No parameters are given, so the cipher must create its own IV for encryption.
        ours.init(Cipher.ENCRYPT_MODE, key);
        byte[] ct = ours.doFinal(new byte[21]);
        AlgorithmParameters params = ours.getParameters();
        // getParameters must report the same IV that getIV returns.
        assertArrayEquals(ours.getIV(), params.getParameterSpec(IvParameterSpec.class).getIV());

        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        // SunJCE decrypting with these parameters shows that the reported IV is the one actually
        // used.
        jdk.init(Cipher.DECRYPT_MODE, key, params);
        assertArrayEquals(new byte[21], jdk.doFinal(ct));
        // Decryption without an IV must be refused, with the InvalidKeyException that
        // Cipher.init(int, Key) declares.
        assertThrows(InvalidKeyException.class, () -> ours.init(Cipher.DECRYPT_MODE, key));
    }

    /** doFinal into a short buffer throws and keeps the message; a buffer of getOutputSize then takes all of it. */
    @ParameterizedTest
    @ValueSource(strings = {"AES/CBC/PKCS5Padding", "AES/CCMSTAR/NoPadding"})
    void shortOutputBufferKeepsTheMessage(String transformation) throws Exception {
        SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        // CCM* gets a 13-byte nonce, 3 bytes of associated data and an 8-byte MAC; CBC gets a
        // 16-byte IV.
        AlgorithmParameterSpec spec = transformation.contains("CCMSTAR")
                ? new CCMSTARParameterSpec(new byte[13], new byte[3], 8) : new IvParameterSpec(new byte[16]);
        byte[] msg = new byte[37];
        new Random(6).nextBytes(msg);
        Cipher c = Cipher.getInstance(transformation, "Zalmerix");
        c.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] expected = c.doFinal(msg);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        got.write(c.update(msg, 0, 21));
        // 21 + 16 = 37, so doFinal receives the rest of the message. An 8-byte buffer is too small
        // for either mode's remaining output, and the cipher must keep its buffered input so the
        // same call can be retried.
        assertThrows(ShortBufferException.class, () -> c.doFinal(msg, 21, 16, new byte[8], 0));
        // getOutputSize(16) must count input still held from update as well as the 16 new bytes,
        // plus any padding or MAC.
        byte[] out = new byte[c.getOutputSize(16)];
        got.write(out, 0, c.doFinal(msg, 21, 16, out, 0));
        assertArrayEquals(expected, got.toByteArray());
    }

    @Test
    void fixedSizeCiphersRejectOtherKeySizes() throws Exception {
        // The 128-bit name refuses a 24-byte key. Plain AES accepts 16, 24 or 32 bytes, as the
        // cipher tests show, but refuses 20.
        Cipher c = Cipher.getInstance("AES-128/ECB/NoPadding", "Zalmerix");
        assertThrows(InvalidKeyException.class, () -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[24], "AES")));
        Cipher any = Cipher.getInstance("AES/ECB/NoPadding", "Zalmerix");
        assertThrows(InvalidKeyException.class, () -> any.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[20], "AES")));
    }

    @Test
    void keyGeneratorsAndKeyFactory() throws Exception {
        String[] names = {"AES", "AES-128", "AES-192", "AES-256"};
        // Expected key lengths in bytes; plain AES defaults to 16.
        int[] sizes = {16, 16, 24, 32};
        for (int i = 0; i < names.length; i++) {
            SecretKey k = KeyGenerator.getInstance(names[i], "Zalmerix").generateKey();
            assertEquals(sizes[i], k.getEncoded().length, names[i]);
            // Each generated key reports the algorithm AES, not the size-qualified name.
            assertEquals("AES", k.getAlgorithm());
        }
        KeyGenerator kg = KeyGenerator.getInstance("AES", "Zalmerix");
        kg.init(192);
        SecretKey k = kg.generateKey();
        assertEquals(24, k.getEncoded().length);
        // 100 is not an AES key size, and the AES-128 generator refuses 256.
        assertThrows(InvalidParameterException.class, () -> kg.init(100));
        assertThrows(InvalidParameterException.class, () -> KeyGenerator.getInstance("AES-128", "Zalmerix").init(256));

        SecretKeyFactory f = SecretKeyFactory.getInstance("AES", "Zalmerix");
        // A key made from a SecretKeySpec and read back as one must keep the same bytes.
        SecretKey fromSpec = f.generateSecret(new SecretKeySpec(k.getEncoded(), "AES"));
        assertArrayEquals(k.getEncoded(), ((SecretKeySpec) f.getKeySpec(fromSpec, SecretKeySpec.class)).getEncoded());
    }

    @Test
    void parametersEncodeLikeTheJdkAndDecodeBack() throws Exception {
        byte[] iv = hex("009e604a6e419cd6a010ed980eea3d8a");
        AlgorithmParameters jdk = AlgorithmParameters.getInstance("AES", "SunJCE");
        jdk.init(new IvParameterSpec(iv));
        AlgorithmParameters ours = AlgorithmParameters.getInstance("AES", "Zalmerix");
        ours.init(new IvParameterSpec(iv));
        // An IV-only spec must encode byte for byte like SunJCE's AES parameters.
        assertArrayEquals(jdk.getEncoded(), ours.getEncoded());

        AlgorithmParameters complete = AlgorithmParameters.getInstance("AES", "Zalmerix");
        // The COMPLETE style carries the block length as well as the IV. Decoding it from bytes
        // must restore the style, the 128-bit block length and the IV.
        complete.init(new AESParameterSpec(128, iv));
        AlgorithmParameters back = AlgorithmParameters.getInstance("AES", "Zalmerix");
        back.init(complete.getEncoded());
        AESParameterSpec spec = back.getParameterSpec(AESParameterSpec.class);
        assertEquals(AESParameterSpec.COMPLETE, spec.getEncodingStyle());
        assertEquals(128, spec.getblockLen());
        assertArrayEquals(iv, spec.getIV());
    }
}
