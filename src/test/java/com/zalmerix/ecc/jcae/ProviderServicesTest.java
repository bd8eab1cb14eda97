/*
 * Installs the provider if it is absent, then asks every service it registers for a new instance
 * and records each failure as type.algorithm with its exception. Comparing the failure list with
 * an empty one at the end reports all failures at once.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The installed provider creates an instance of every service it registers. */
class ProviderServicesTest {

    @Test
    void everyRegisteredServiceInstantiates() {
        if (Security.getProvider("Zalmerix") == null) {
            Security.addProvider(new Zalmerix());
        }
        Provider p = Security.getProvider("Zalmerix");
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Provider.Service s : p.getServices()) {
            count++;
            try {
                s.newInstance(null);
            } catch (Exception | Error e) {
                failed.add(s.getType() + "." + s.getAlgorithm() + ": " + e);
            }
        }
        // The lower bound keeps an empty or partly registered provider from passing with an empty
        // failure list.
        assertTrue(count > 300, "services registered: " + count);
        assertEquals(List.of(), failed);
    }
}
