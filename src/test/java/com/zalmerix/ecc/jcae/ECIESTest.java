/*
 * Tests the provider's ECIES cipher on one prime and one binary curve. It covers round trips with
 * and without shared info, fresh ephemeral keys per message, and rejection of tampered input or
 * mismatched shared info. It also checks that zeroizing parameters does not clear the caller's
 * specs. A final test recomputes one ciphertext byte for byte from JDK primitives: SunEC ECDH,
 * SHA-1 and HMAC-SHA1, with the point format forced to uncompressed through the thread's
 * SystemConfig.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.ecc.spec.ECIESParameterSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ECIESTest {

    private static final byte[] MSG = "ECIES through the provider, 41 bytes long".getBytes();
    /**
     * The first shared-info entry feeds the key derivation and the second feeds the MAC, as the
     * independent computation below shows.
     */
    private static final byte[] SI1 = {1, 2, 3}, SI2 = {9, 8, 7, 6};

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /**
     * Encrypt into an offset (the count returned must be the bytes written), decrypt once with the
     * parameters the encrypting cipher hands out and once with the caller's spec, reused.
     */
    @ParameterizedTest
    @CsvSource({"secp256r1, none", "secp256r1, both", "sect163k1, none", "sect163k1, both", "sect163k1, second"})
    void roundTripWithAndWithoutSharedInfo(String curve, String info) throws Exception {
        KeyPair kp = keyPair(curve, "Zalmerix");
        // "none" passes a null spec, "both" passes both entries, and "second" passes a null first
        // entry with only the MAC's shared info set.
        ECIESParameterSpec spec = info.equals("none") ? null
                : new ECIESParameterSpec(info.equals("both") ? new byte[][] {SI1, SI2} : new byte[][] {null, SI2});
        Cipher enc = Cipher.getInstance("ECIES", "Zalmerix");
        enc.init(Cipher.ENCRYPT_MODE, kp.getPublic(), spec);
        AlgorithmParameters params = enc.getParameters();
        int size = enc.getOutputSize(MSG.length);
        // The five spare leading bytes check that doFinal writes at the given offset and returns
        // the size getOutputSize predicted.
        byte[] out = new byte[size + 5];
        assertEquals(size, enc.doFinal(MSG, 0, MSG.length, out, 5));
        byte[] ct = Arrays.copyOfRange(out, 5, 5 + size);

        Cipher dec = Cipher.getInstance("ECIES", "Zalmerix");
        // Decryption runs twice: first with the parameters taken from the encrypting cipher, then
        // with the original spec, which may be null. Both must give back the message.
        dec.init(Cipher.DECRYPT_MODE, kp.getPrivate(), params);
        assertArrayEquals(MSG, dec.doFinal(ct));
        dec.init(Cipher.DECRYPT_MODE, kp.getPrivate(), spec);
        assertArrayEquals(MSG, dec.doFinal(ct));
        if (spec != null) {
            // deepToString compares the contents of the shared-info arrays, so the parameters must
            // report the same bytes they were given.
            assertEquals(Arrays.deepToString(spec.getSharedInfo()),
                    Arrays.deepToString(params.getParameterSpec(ECIESParameterSpec.class).getSharedInfo()));
        }
    }

    /** Zeroizing the parameters, as their finalizer does, leaves the spec given to them and the one they handed out. */
    @Test
    void zeroizedParametersLeaveTheCallersSpecs() throws Exception {
        ECIESParameterSpec spec = new ECIESParameterSpec(new byte[][] {SI1, SI2});
        // The parameters SPI is built directly because zeroize is reached through it rather than
        // through AlgorithmParameters.
        ECIESParamsSpi params = new ECIESParamsSpi();
        params.engineInit(spec);
        ECIESParameterSpec out = (ECIESParameterSpec) params.engineGetParameterSpec(ECIESParameterSpec.class);
        params.zeroize();
        assertArrayEquals(SI2, spec.getSharedInfo()[1]);
        assertArrayEquals(SI2, out.getSharedInfo()[1]);
    }

    /** Two messages after one init: each has its own ephemeral point, and both decrypt. */
    @ParameterizedTest
    @ValueSource(strings = {"secp256r1", "sect163k1"})
    void eachDoFinalUsesANewEphemeralKey(String curve) throws Exception {
        KeyPair kp = keyPair(curve, "Zalmerix");
        Cipher enc = Cipher.getInstance("ECIES", "Zalmerix");
        enc.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        byte[] other = MSG.clone();
        other[0] ^= 1;
        byte[] ct1 = enc.doFinal(MSG), ct2 = enc.doFinal(other);
        // The ciphertext is the ephemeral point, then a body as long as the message, then a
        // 20-byte tag. Subtracting the other two parts gives the encoded point's length.
        int pointLen = ct1.length - MSG.length - 20;
        assertEquals(ct1.length, ct2.length);
        // The two point prefixes differ, which shows that a new ephemeral key was drawn for the
        // second doFinal without a new init.
        assertFalse(Arrays.equals(Arrays.copyOf(ct1, pointLen), Arrays.copyOf(ct2, pointLen)));
        Cipher dec = Cipher.getInstance("ECIES", "Zalmerix");
        dec.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        assertArrayEquals(MSG, dec.doFinal(ct1));
        assertArrayEquals(other, dec.doFinal(ct2));
    }

    /** A changed byte in the ephemeral point, the ciphertext or the tag, or other shared info: refused. */
    @ParameterizedTest
    @ValueSource(ints = {5, 40, -1, 0})
    void changedCiphertextOrSharedInfoRefused(int pos) throws Exception {
        KeyPair kp = keyPair("secp256r1", "Zalmerix");
        Cipher c = Cipher.getInstance("ECIES", "Zalmerix");
        c.init(Cipher.ENCRYPT_MODE, kp.getPublic(), new ECIESParameterSpec(new byte[][] {SI1, SI2}));
        byte[] ct = c.doFinal(MSG);
        ECIESParameterSpec other = new ECIESParameterSpec(new byte[][] {SI1, SI1});
        if (pos != 0) {
            // A negative position counts from the end, so -1 flips a bit in the last byte of the
            // tag. At position 0 the ciphertext stays intact and only the decrypting spec's second
            // entry differs, SI1 instead of SI2. Either change must fail decryption.
            ct[pos < 0 ? ct.length + pos : pos] ^= 0x10;
            other = new ECIESParameterSpec(new byte[][] {SI1, SI2});
        }
        c.init(Cipher.DECRYPT_MODE, kp.getPrivate(), other);
        byte[] tampered = ct;
        assertThrows(IllegalArgumentException.class, () -> c.doFinal(tampered));
    }

    /**
     * SEC 1 ECIES recomputed with the JDK: SunEC's ECDH, the X9.63 KDF with SHA-1, XOR and
     * HMAC-SHA1 over C || SharedInfo2. K is split MK || EK, or EK || MK with the compatibility flag.
     */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void ciphertextMatchesIndependentComputation(boolean compat) throws Exception {
        KeyPair kp = keyPair("secp256r1", "SunEC");
        Cipher c = Cipher.getInstance("ECIES", "Zalmerix");
        // Uncompressed points make the ciphertext start with 04 || X || Y, which the JDK classes
        // below can parse. The finally block clears the thread's config so that later tests on
        // this thread get the defaults again.
        SystemConfig sc = SystemConfig.getNewDefaultInstance();
        sc.setPtCompression(SystemConfig.UNCOMPRESSED);
        SystemConfig.setCurrentThreadSystemConfig(sc);
        byte[] ct;
        try {
            c.init(Cipher.ENCRYPT_MODE, kp.getPublic(), new ECIESParameterSpec(compat, new byte[][] {SI1, SI2}));
            ct = c.doFinal(MSG);
        } finally {
            SystemConfig.clearCurrentThreadSystemConfig();
        }
        int m = MSG.length;
        // 65 bytes of uncompressed P-256 point, a body the length of the message, and a 20-byte
        // HMAC-SHA1 tag. With the 41-byte message this is 126 bytes.
        assertEquals(65 + m + 20, ct.length);
        assertEquals(4, ct[0]);
        ECPoint e = new ECPoint(new BigInteger(1, Arrays.copyOfRange(ct, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(ct, 33, 65)));
        PublicKey eph = KeyFactory.getInstance("EC", "SunEC")
                .generatePublic(new ECPublicKeySpec(e, ((ECPublicKey) kp.getPublic()).getParams()));
        KeyAgreement ka = KeyAgreement.getInstance("ECDH", "SunEC");
        ka.init(kp.getPrivate());
        ka.doPhase(eph, true);
        // Z, the raw ECDH secret from SunEC, is the input to the key derivation.
        byte[] z = ka.generateSecret();

        ByteArrayOutputStream k = new ByteArrayOutputStream();
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // X9.63 KDF: blocks are SHA-1(Z || counter || SI1) with a 4-byte big-endian counter
        // starting at 1. Blocks are added until m + 20 bytes exist. For m = 41 that is 61 bytes,
        // so four 20-byte blocks are made.
        for (int counter = 1; k.size() < m + 20; counter++) {
            sha1.update(z);
            sha1.update(ByteBuffer.allocate(4).putInt(counter).array());
            k.write(sha1.digest(SI1));
        }
        byte[] kb = k.toByteArray();
        // By default the first 20 bytes are the MAC key and the next m are the XOR key. With the
        // compatibility flag the XOR key comes first and the MAC key follows it.
        byte[] ek = compat ? Arrays.copyOfRange(kb, 0, m) : Arrays.copyOfRange(kb, 20, 20 + m);
        byte[] mk = compat ? Arrays.copyOfRange(kb, m, m + 20) : Arrays.copyOfRange(kb, 0, 20);
        byte[] body = Arrays.copyOfRange(ct, 65, 65 + m);
        Mac hmac = Mac.getInstance("HmacSHA1", "SunJCE");
        hmac.init(new SecretKeySpec(mk, "HmacSHA1"));
        hmac.update(body);
        // The tag is HMAC-SHA1 under the MAC key over the body followed by SI2.
        assertArrayEquals(hmac.doFinal(SI2), Arrays.copyOfRange(ct, 65 + m, ct.length));
        byte[] plain = new byte[m];
        for (int i = 0; i < m; i++) {
            plain[i] = (byte) (body[i] ^ ek[i]);
        }
        assertArrayEquals(MSG, plain);

        c.init(Cipher.DECRYPT_MODE, kp.getPrivate(), new ECIESParameterSpec(compat, new byte[][] {SI1, SI2}));
        assertArrayEquals(MSG, c.doFinal(ct));
    }

    private static KeyPair keyPair(String curve, String provider) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", provider);
        kpg.initialize(new ECGenParameterSpec(curve));
        return kpg.generateKeyPair();
    }
}
