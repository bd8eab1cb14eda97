/*
 * Exercises CryptoManager's registry. It looks up built-in transforms by name, rejects unknown
 * names, registers schemes and EC provider properties at runtime, and wraps transforms when the
 * zalmerix.fips system property is set. Digest outputs are checked against the SUN provider's
 * MessageDigest.
 */
package com.zalmerix.ecc.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.ecc.Repository;
import com.zalmerix.ecc.jcae.Zalmerix;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.scheme.CryptoTransformFIPS;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class CryptoManagerTest {

    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);

    /**
     * Initializes the transform with mode 5 and no parameters or randomness. It then processes the
     * whole message in one final call and returns the result.
     */
    private static byte[] digest(CryptoTransform t, byte[] msg) {
        t.init(5, null, null);
        return t.transform(msg, 0, msg.length, true);
    }

    @Test
    void givesWorkingTransformsByNameAndRefusesUnknownOnes() throws Exception {
        CryptoTransform sha = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "SHA-256");
        assertArrayEquals(MessageDigest.getInstance("SHA-256", "SUN").digest(ABC), digest(sha, ABC));
        assertThrows(IllegalArgumentException.class,
                () -> CryptoManager.getInstance(CryptoTransform.TYPE, "NO-SUCH-SCHEME"));
    }

    @Test
    void addedSchemeIsFoundAgainAndMustBeOfItsKind() throws Exception {
        // The alias is bound to an existing SHA-1 class, so the digest it gives must match SUN's
        // SHA-1.
        CryptoManager.addScheme("SHA-1-ALIAS", CryptoTransform.TYPE.getName(), "com.zalmerix.ecc.scheme.SHA1", null);
        CryptoTransform t = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "SHA-1-ALIAS");
        assertArrayEquals(MessageDigest.getInstance("SHA-1", "SUN").digest(ABC), digest(t, ABC));
        assertTrue(Arrays.stream(CryptoManager.getSchemes()).anyMatch(s -> s.alg.equals("SHA-1-ALIAS")));

        // Registering a class that is not a CryptoTransform is accepted. The mismatch only shows
        // when getInstance is called for it.
        CryptoManager.addScheme("NOT-A-TRANSFORM", CryptoTransform.TYPE.getName(), "java.util.Vector", null);
        assertThrows(IllegalArgumentException.class,
                () -> CryptoManager.getInstance(CryptoTransform.TYPE, "NOT-A-TRANSFORM"));
    }

    @Test
    void addedEcProviderIsConsulted() throws Exception {
        Properties p = new Properties();
        p.put("eccpresso.provider", "Test Vendor");
        // The key's part before ".EXACT" is the name that lookupImplNames is queried with below.
        p.put("FF.TEST.EXACT.1", "com.zalmerix.ecc.provider.FpElement");
        CryptoManager.addECProvider(p);
        assertEquals("com.zalmerix.ecc.provider.FpElement", Repository.lookupImplNames("FF.TEST").get(0));
    }

    @Test
    void fipsModeWrapsTransformsThatStillDigestAndClone() throws Exception {
        // The provider is installed only when absent, so repeated runs in one JVM do not register
        // it twice.
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
        // The property is set before getInstance and cleared in finally, so later tests do not run
        // in FIPS mode.
        System.setProperty("zalmerix.fips", "true");
        try {
            Object t = CryptoManager.getInstance(CryptoTransform.TYPE, "SHA-224");
            assertTrue(t instanceof CryptoTransformFIPS);
            assertArrayEquals(MessageDigest.getInstance("SHA-224", "SUN").digest(ABC), digest((CryptoTransform) t, ABC));

            MessageDigest md = MessageDigest.getInstance("SHA-1", "Zalmerix");
            md.update(ABC, 0, 2);
            // The clone holds the state after "ab". Updating the original afterwards must not
            // change the clone's digest.
            MessageDigest copy = (MessageDigest) md.clone();
            md.update(ABC, 2, 1);
            assertArrayEquals(MessageDigest.getInstance("SHA-1", "SUN").digest(ABC), md.digest());
            assertArrayEquals(MessageDigest.getInstance("SHA-1", "SUN").digest(Arrays.copyOf(ABC, 2)), copy.digest());
        } finally {
            System.clearProperty("zalmerix.fips");
        }
    }
}
