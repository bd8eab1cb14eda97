/*
 * Supplies elliptic-curve random generator variants, each one a class that only fixes the
 * algorithm name handed to RNGSpi. The name pairs a hash from SHA1 to SHA512 with a Zalmerix or
 * NIST suffix. No class here adds generation code or state of its own, so everything else comes
 * from RNGSpi.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

/**
 * This class implements the SecureRandom algorithms based on the elliptic curve.
 */
public class ECRNGSpi extends RNGSpi implements Serializable {

    private static final long serialVersionUID = -1378775244710156892L;

    /**
     * The no-argument form selects the SHA256 Zalmerix name, the same name that
     * ECRNGSHA256ZalmerixSpi uses.
     */
    public ECRNGSpi() {
        this("ECRandom-SHA256-Zalmerix");
    }

    /**
     * The name is passed unchanged to RNGSpi, and this class keeps no other state.
     */
    public ECRNGSpi(String algorithmName) {
        super(algorithmName);
    }


    /**
     * Each nested class has a public no-argument constructor, so it can be created reflectively by
     * class name, as a JCA provider does.
     */
    public static class ECRNGSHA1ZalmerixSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = 2432853543391398855L;

        public ECRNGSHA1ZalmerixSpi() {
            super("ECRandom-SHA1-Zalmerix");
        }
    }
    public static class ECRNGSHA224ZalmerixSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = -8768783094357820423L;

        public ECRNGSHA224ZalmerixSpi() {
            super("ECRandom-SHA224-Zalmerix");
        }
    }
    public static class ECRNGSHA256ZalmerixSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = 8756647332566160625L;

        public ECRNGSHA256ZalmerixSpi() {
            super("ECRandom-SHA256-Zalmerix");
        }
    }
    public static class ECRNGSHA384ZalmerixSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = -769879827730709876L;

        public ECRNGSHA384ZalmerixSpi() {
            super("ECRandom-SHA384-Zalmerix");
        }
    }
    public static class ECRNGSHA512ZalmerixSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = -3236429893600590264L;

        public ECRNGSHA512ZalmerixSpi() {
            super("ECRandom-SHA512-Zalmerix");
        }
    }
    

    /**
     * These NIST classes repeat the serialVersionUID values of the Zalmerix classes above. Java
     * compares a UID only with the class of the same name, so the repeated values do not interact.
     */
    public static class ECRNGSHA1NISTSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = 2432853543391398855L;

        public ECRNGSHA1NISTSpi() {
            super("ECRandom-SHA1-NIST");
        }
    }
    public static class ECRNGSHA224NISTSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = -8768783094357820423L;

        public ECRNGSHA224NISTSpi() {
            super("ECRandom-SHA224-NIST");
        }
    }
    public static class ECRNGSHA256NISTSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = 8756647332566160625L;

        public ECRNGSHA256NISTSpi() {
            super("ECRandom-SHA256-NIST");
        }
    }
    public static class ECRNGSHA384NISTSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = -769879827730709876L;

        public ECRNGSHA384NISTSpi() {
            super("ECRandom-SHA384-NIST");
        }
    }
    public static class ECRNGSHA512NISTSpi extends ECRNGSpi implements Serializable {
        private static final long serialVersionUID = -3236429893600590264L;

        public ECRNGSHA512NISTSpi() {
            super("ECRandom-SHA512-NIST");
        }
    }

}
