/*
 * Sets up a KDF with a fixed parameter layout; the nested classes only pass a digest name, SHA512,
 * SHA384, SHA256 or SHA224, to the KDF constructor.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.KDF;

import java.io.Serializable;
import java.util.Random;

public class MGF1 extends KDF implements  Serializable {
    

    private static final long serialVersionUID = 5209450748531428404L;

    public MGF1() {
    }

   

    /**
     * Used by the nested classes to pass their algorithm name.
     */
    protected MGF1(String algorithm) {
        super(algorithm);
    }

    /**
     * Requires GENKEY and non-null params. Only params[0] is used: it goes on to the KDF in a new
     * four-entry array together with null, four zero bytes and Boolean.TRUE.
     */
    public void init(int mode, Object[] params, Random rand) {

        if (mode != GENKEY || params == null) {
            reset();
            throw new IllegalArgumentException("wrong values.");
        }

        super.init(mode, new Object[] { params[0], null, new byte[] { 0, 0, 0, 0 },
                Boolean.TRUE }, rand);
    }

    public static class MGF1SHA512 extends MGF1 implements Serializable {

        private static final long serialVersionUID = -357225561469227104L;
        
        public MGF1SHA512() {
            super("SHA512");
        }
    }

    public static class MGF1SHA384 extends MGF1 implements Serializable {

        private static final long serialVersionUID = -5606436162384488935L;

        public MGF1SHA384() {
            super("SHA384");
        }
    }

    public static class MGF1SHA256 extends MGF1 implements Serializable {

        private static final long serialVersionUID = 688001896413742456L;

        public MGF1SHA256() {
            super("SHA256");
        }
    }

    public static class MGF1SHA224 extends MGF1 implements Serializable {

        private static final long serialVersionUID = -4859808262492633107L;

        public MGF1SHA224() {
            super("SHA224");
        }
    }
}
