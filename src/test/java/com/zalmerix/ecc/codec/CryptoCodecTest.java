/*
 * Checks the codecs obtained through CryptoCodec.getInstance against encodings that the JDK's
 * SunEC and SUN providers produce. One secp256r1 key pair, made once before all tests, supplies
 * the public point. run initialises a codec and feeds it each input part, and element 1 of the
 * result holds the encoded output or the first decoded value. For each algorithm, format 11's
 * output must equal the JDK's encoded bytes exactly, while format 10 only has to decode back what
 * it encoded.
 */
package com.zalmerix.ecc.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The codecs that CryptoManager registers, through CryptoCodec.getInstance, against SunEC's encodings. */
class CryptoCodecTest {

    private static final String P256 = "1.2.840.10045.3.1.7";
    private static KeyPair pair;

    @BeforeAll
    static void jdkKey() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "SunEC");
        kpg.initialize(new ECGenParameterSpec("secp256r1"));
        pair = kpg.generateKeyPair();
    }

    /**
     * Left-pads or trims to 32 bytes, which drops the sign byte that toByteArray may add: a
     * 33-byte array starting with 0x00 keeps its last 32 bytes, and a 31-byte value gains one
     * leading zero.
     */
    private static byte[] fixed(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    /**
     * Builds the 65-byte uncompressed point encoding: tag 4, then X and Y as 32-byte big-endian
     * values.
     */
    private static byte[] point() {
        ECPublicKey pub = (ECPublicKey) pair.getPublic();
        byte[] pt = new byte[65];
        pt[0] = 4;
        System.arraycopy(fixed(pub.getW().getAffineX()), 0, pt, 1, 32);
        System.arraycopy(fixed(pub.getW().getAffineY()), 0, pt, 33, 32);
        return pt;
    }

    private static Object[] run(CryptoCodec codec, int mode, Object[] params, byte[]... parts) {
        codec.init(mode, params);
        Object[] out = null;
        for (int i = 0; i < parts.length; i++) {
            // Each result overwrites the previous one, so only the final part's result is
            // returned. Only that call has the final flag set, and with no parts run returns null.
            out = codec.codecToObject(parts[i], 0, parts[i].length, i == parts.length - 1);
        }
        return out;
    }

    @Test
    void ecPublicKeyThroughAsn1AndRawCodecs() {
        byte[] pt = point();
        CryptoCodec asn1 = CryptoCodec.getInstance("ECPublicKey", 11);
        // Giving the curve OID on encode lets the codec produce the same SubjectPublicKeyInfo
        // bytes that the JDK key returns from getEncoded.
        byte[] spki = (byte[]) run(asn1, CryptoCodec.ENCODE, new Object[] {P256}, pt)[1];
        assertArrayEquals(pair.getPublic().getEncoded(), spki);
        Object[] back = run(asn1, CryptoCodec.DECODE, null, spki);
        // Decoding yields the curve identifier at index 1, compared through toString, and the
        // point bytes at index 2.
        assertEquals(P256, back[1].toString());
        assertArrayEquals(pt, (byte[]) back[2]);

        CryptoCodec raw = CryptoCodec.getInstance("ECPublicKey", 10);
        byte[] rawKey = (byte[]) run(raw, CryptoCodec.ENCODE, null, pt)[1];
        // Here the OID is supplied on decode instead of encode, and it comes back as the same
        // value at index 1.
        back = run(raw, CryptoCodec.DECODE, new Object[] {P256}, rawKey);
        assertEquals(P256, back[1]);
        assertArrayEquals(pt, (byte[]) back[2]);
    }

    @Test
    void ecdsaSignatureThroughAsn1AndRawCodecs() throws Exception {
        Signature jdk = Signature.getInstance("SHA256withECDSA", "SunEC");
        jdk.initSign(pair.getPrivate());
        jdk.update(new byte[] {1, 2, 3});
        byte[] der = jdk.sign();

        Object[] rs = run(CryptoCodec.getInstance("ECDSA", 11), CryptoCodec.DECODE, null, der);
        // Decoded r and s are padded to 32 bytes before they are re-encoded.
        byte[] r = fixed(new BigInteger(1, (byte[]) rs[1]));
        byte[] s = fixed(new BigInteger(1, (byte[]) rs[2]));
        // To reproduce the JDK's DER signature byte for byte, the encoder must strip that padding
        // back to minimal integers.
        assertArrayEquals(der, (byte[]) run(CryptoCodec.getInstance("ECDSA", 11), CryptoCodec.ENCODE, null, r, s)[1]);

        CryptoCodec raw = CryptoCodec.getInstance("ECDSA", 10);
        byte[] rawSig = (byte[]) run(raw, CryptoCodec.ENCODE, null, r, s)[1];
        Object[] back = run(raw, CryptoCodec.DECODE, null, rawSig);
        // The raw form gives back r and s at their fixed 32-byte width, padding included.
        assertArrayEquals(r, (byte[]) back[1]);
        assertArrayEquals(s, (byte[]) back[2]);
    }

    @Test
    void dsaSignatureThroughAsn1Codec() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "SUN");
        kpg.initialize(1024);
        Signature jdk = Signature.getInstance("SHA1withDSA", "SUN");
        jdk.initSign(kpg.generateKeyPair().getPrivate());
        jdk.update(new byte[] {1, 2, 3});
        byte[] der = jdk.sign();

        Object[] rs = run(CryptoCodec.getInstance("DSA", 11), CryptoCodec.DECODE, null, der);
        // A 1024-bit DSA key with SHA-1 gives 20-byte r and s, so the last 20 of the 32 padded
        // bytes are kept (32 - 12 = 20).
        byte[] r = Arrays.copyOfRange(fixed(new BigInteger(1, (byte[]) rs[1])), 12, 32);
        byte[] s = Arrays.copyOfRange(fixed(new BigInteger(1, (byte[]) rs[2])), 12, 32);
        assertArrayEquals(der, (byte[]) run(CryptoCodec.getInstance("DSA", 11), CryptoCodec.ENCODE, null, r, s)[1]);
    }
}
