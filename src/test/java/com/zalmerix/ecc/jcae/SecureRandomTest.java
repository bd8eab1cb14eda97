/*
 * Checks the provider's SecureRandom services: output from every registered name, exact vectors
 * for its DRBGs and SHA1PRNG, the additional-input limit, and that output stops after a FIPS
 * conditional test fails. registeredNames feeds the parameterised tests every SecureRandom
 * algorithm the provider lists, so a newly registered one is covered without edits. The DRBG
 * vectors use ExtendedSecureRandom with a DRBG.SeedingSource whose entropy the test sets before
 * instantiation and before reseed. That makes their output repeatable.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.ecc.fips.FIPSManager;
import com.zalmerix.ecc.util.DRBG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

class SecureRandomTest {

    @BeforeAll
    static void install() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
    }

    /**
     * The names come from the installed provider at run time, so install must have run before this
     * source is read.
     */
    static Stream<String> registeredNames() {
        return Security.getProvider("Zalmerix").getServices().stream()
                .filter(s -> s.getType().equals("SecureRandom")).map(s -> s.getAlgorithm());
    }

    @ParameterizedTest
    @MethodSource("registeredNames")
    void fillsTheAskedLengthDifferentlyPerInstance(String name) throws Exception {
        // 77 bytes is not a multiple of common block sizes, and only the last 16 bytes are
        // compared. A generator that left the end of the array unfilled would leave zeros in both
        // tails and fail. Two separate instances must also produce different bytes.
        byte[] a = new byte[77];
        byte[] b = new byte[77];
        SecureRandom.getInstance(name, "Zalmerix").nextBytes(a);
        SecureRandom.getInstance(name, "Zalmerix").nextBytes(b);
        assertFalse(Arrays.equals(Arrays.copyOfRange(a, 61, 77), Arrays.copyOfRange(b, 61, 77)), name);
    }

    /**
     * The bytes wrap modulo 256; for example, counting(0x80, 32) gives 80 through 9f.
     */
    private static byte[] counting(int first, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (first + i);
        }
        return b;
    }

    /**
     * Instantiate (entropy 00..1f, nonce 20..2f, personalization 40..5f), generate with additional input 60..7f,
     * reseed (entropy 80..9f, additional input a0..bf), then that many generates of 41 bytes (300 passes the 256th,
     * where a one-byte reseed counter would show); the last one is compared. Expected values from models of
     * SP 800-90A (which agree with the JDK's own DRBG for all it has) and of Dual_EC_DRBG in SP 800-90 (2007) on
     * P-256, the curve of the default security strength.
     */
    @ParameterizedTest
    @CsvSource({
        "SHA1DRBG, 300, 14b7dbc173af394ed0a37faf9d18a725d0791617d74c18b8695d1205c4760c6fa3bf9a311c935a13cc",
        "SHA224DRBG, 300, 8181639e643105c159236f4311e975354daf669ba167fb4cceee0c2a2df8f1ef0db1c5c78ca3a05060",
        "SHA256DRBG, 300, 4ac73c4d86e91001391f1c5352011bf3f7df7dc5d099a2ca520924aa751faee68d4cd6b5e729282d1e",
        "SHA384DRBG, 300, 0ace5b7147bb23f1dbef202f86cf61ca679325e66c5b7b189f52ce0ba069481d1495afbefed7592356",
        "SHA512DRBG, 300, b1c0f23d7fcbe50e2178f385078bf48237ed83c4ad21f8e41b0c9c16a751c44296c52e4b07c0d141ce",
        "HmacSHA1DRBG, 300, 897b1caf35ed3fcdc6ce589c43e2d3394879d019fe4d77627030bb86061be51b029e34e598d399842a",
        "HmacSHA224DRBG, 300, a62e9c6a2f7963e2f7ce323de7ebaf7f826e426746b3035159c803ab6bf8adc69b854d2ba072661989",
        "HmacSHA256DRBG, 300, d1774425c277d0dbc66889cb9d28b86dfee539ba09cd22a3d5c807dbd7eeeb4110892a4c1768552860",
        "HmacSHA384DRBG, 300, 091fe372e1f3eeb85d10808c282933821a223db5f815a2090dcee2fa9dc6d33aaa5bf3baf6b226a120",
        "HmacSHA512DRBG, 300, 011233f40cae5a9b3a98ea3392e7141b2276cea468c4af46708b25f8103f56d590d465dafeb6ade06a",
        "CTRAES128DRBG, 300, de8784466c809f5807909e2bb365f576c5440b1160018b065b6cdf96f4265079f0f710ed5f8ec6713b",
        "CTRAES192DRBG, 300, 671cf6e3cc40b5045b7237966ade285297ca9c2e1f8aba4e30da19441eb40982d1f72b391e1a238df5",
        "CTRAES256DRBG, 300, 52a79189dd7368dcba051ed599a1f78cb4672a2f8678d1eff41aad547cf236af5693fad3e91b8278ad",
        "ECDRBG-SHA1-NIST, 2, adb039604044c4c497160f042c83b59198add0fd17dbf90cf8ac9691e8965d31db6e00dd7097302e1a",
        "ECDRBG-SHA384-NIST, 2, 0da3d80d41732a5f01821f6efe05c2ef8ca9bc07bf7ced007658e195148e2f86a9cceb266612f394dc",
        "ECDRBG-SHA256-Zalmerix, 2, 5eb38dddb94af7710913af6f0f38b25d714632e518fdfba5c488fe438c1bd0efedac66fc5fb583880f",
        "ECDRBG-SHA512-Zalmerix, 2, dd53899f258abebb82278235616f0b1322a59ef6f04452a4096626d432c9058bcfeea78e0e1271a374",
    })
    void drbgMatchesSp80090(String name, int generates, String expected) throws Exception {
        ExtendedSecureRandom r = ExtendedSecureRandom.getExtendedInstance(name);
        assertEquals(name, r.getAlgorithm());
        DRBG.SeedingSource source = new DRBG.SeedingSource();
        source.setEntropy(counting(0x00, 32));
        // The personalisation string is 40..5f and the nonce 20..2f; the entropy set just above is
        // drawn at this call.
        r.init(false, source, counting(0x40, 32), counting(0x20, 16));
        byte[] out = new byte[41];
        r.nextBytes(out, counting(0x60, 32));
        // Reseed draws its entropy from the same source, so the new value must be set first.
        source.setEntropy(counting(0x80, 32));
        r.reseed(counting(0xa0, 32));
        // Each pass overwrites out, so only the last output is checked; the EC rows run 2
        // generates, the others 300.
        for (int i = 0; i < generates; i++) {
            r.nextBytes(out);
        }
        assertEquals(expected, HexFormat.of().formatHex(out));
    }

    /** FIPS 186-2 change notice 1, general-purpose generator with G from SHA-1: XKEY, then XSEED for the third block. */
    @Test
    void sha1prngMatchesFips186_2() throws Exception {
        SecureRandom r = SecureRandom.getInstance("SHA1PRNG", "Zalmerix");
        // This seed is taken before any output is produced, and the 40 bytes requested below are
        // two 20-byte SHA-1 blocks.
        r.setSeed(HexFormat.of().parseHex("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6"));
        byte[] out = new byte[40];
        r.nextBytes(out);
        assertEquals("2070b3223dba372fde1c0ffc7b2e3b498b260614"
                + "3c6c18bacb0f6c55babb13788e20d737a3275116", HexFormat.of().formatHex(out));
        // The second seed is 30 through 43, 20 bytes.
        r.setSeed(counting(0x30, 20));
        out = new byte[20];
        r.nextBytes(out);
        assertEquals("f620b18f3dec971f6e50029dcbec75f3fb2ca5dd", HexFormat.of().formatHex(out));
    }

    /** CTR DRBGs take at most seedlen (here 256) bytes of additional input, on generate and on reseed. */
    @Test
    void overlongAdditionalInputRefused() throws Exception {
        ExtendedSecureRandom r = ExtendedSecureRandom.getExtendedInstance("CTRAES128DRBG");
        // Exactly 256 bytes of additional input is accepted; 257 must raise IllegalStateException,
        // both on generate and on reseed.
        r.nextBytes(new byte[16], new byte[256]);
        assertThrows(IllegalStateException.class, () -> r.nextBytes(new byte[16], new byte[257]));
        assertThrows(IllegalStateException.class, () -> r.reseed(new byte[257]));
    }

    /** Runs on a fresh copy of the classes, so this JVM's FIPSManager stays out of its error state. */
    @Test
    void noOutputAfterAFailedConditionalTest() throws Exception {
        URL classes = FIPSManager.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, the provider's classes are loaded again rather than
        // shared with this JVM's copies.
        try (URLClassLoader fresh = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Object drbg = fresh.loadClass("com.zalmerix.ecc.util.HashRandom$SHA256Random").getConstructor().newInstance();
            Object prng = fresh.loadClass("com.zalmerix.ecc.util.Random").getConstructor().newInstance();
            // The objects come from another class loader, so they are reached through
            // java.util.Random's nextBytes by reflection rather than through the test's own types.
            Method nextBytes = java.util.Random.class.getMethod("nextBytes", byte[].class);
            // Each generator produces output once before the failure, so the later refusal comes
            // from the error state rather than from a first use.
            nextBytes.invoke(drbg, new byte[8]);
            nextBytes.invoke(prng, new byte[8]);
            Class<?> manager = fresh.loadClass(FIPSManager.class.getName());
            // The failure is raised on the fresh copy's FIPSManager singleton, which both
            // generators in that copy see.
            manager.getMethod("condTestFailed").invoke(manager.getMethod("getInstance").invoke(null));
            for (Object generator : new Object[] {drbg, prng}) {
                // Reflection wraps the generator's exception, so its cause must be the
                // IllegalStateException.
                InvocationTargetException e = assertThrows(InvocationTargetException.class,
                        () -> nextBytes.invoke(generator, new byte[8]));
                assertInstanceOf(IllegalStateException.class, e.getCause());
            }
        }
    }

    @ParameterizedTest
    @MethodSource("registeredNames")
    void zeroLengthRequestReturnsNothingAndLeavesTheGeneratorUsable(String name) throws Exception {
        // The test passes only if none of these calls throws: empty requests must return nothing
        // and leave a later 33-byte request working.
        SecureRandom r = SecureRandom.getInstance(name, "Zalmerix");
        r.nextBytes(new byte[0]);
        byte[] out = new byte[33];
        r.nextBytes(out);
        r.nextBytes(new byte[0]);
        r.nextBytes(out);
    }
}
