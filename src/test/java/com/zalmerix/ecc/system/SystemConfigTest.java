/*
 * Shows that a SystemConfig bound to the current thread controls how keys are encoded. Keys
 * generated while the config asks for compressed points carry 33-byte points, and keys generated
 * after switching to UNCOMPRESSED carry 65-byte points.
 */
package com.zalmerix.ecc.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmerix.ecc.jcae.Zalmerix;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

class SystemConfigTest {

    private static PublicKey newP256Key() throws Exception {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "Zalmerix");
        kpg.initialize(new ECGenParameterSpec("secp256r1"));
        return kpg.generateKeyPair().getPublic();
    }

    @Test
    void pointCompressionSettingShowsInKeysMadeAfterIt() throws Exception {
        SystemConfig cfg = SystemConfig.getNewDefaultInstance();
        SystemConfig.setCurrentThreadSystemConfig(cfg);
        try {
            byte[] compressed = newP256Key().getEncoded();
            // 26 bytes of X.509 header come before the point. A compressed P-256 point is 1 prefix
            // byte plus a 32-byte x, which is 33 bytes.
            assertEquals(26 + 33, compressed.length);

            cfg.setPtCompression(SystemConfig.UNCOMPRESSED);
            byte[] uncompressed = newP256Key().getEncoded();
            // An uncompressed point is 1 prefix byte plus 32-byte x and y, which is 65 bytes. Byte
            // 26 is that point's first byte, the 0x04 prefix.
            assertEquals(26 + 65, uncompressed.length);
            assertEquals(4, uncompressed[26]);
            // SunEC reads only uncompressed points.
            KeyFactory.getInstance("EC", "SunEC").generatePublic(new X509EncodedKeySpec(uncompressed));
        } finally {
            // Removes the thread's config so it cannot affect later tests on the same thread.
            SystemConfig.clearCurrentThreadSystemConfig();
        }
    }
}
