package com.zalmerix.ecc.scheme;

import java.util.Hashtable;

/**
 * A lookup table for matching export limits to functionality
 * 
 */
public final class ExportLevel {

    /**
     * Maximum permitted size for each algorithm name
     */
    private static Hashtable levels;

    // statically initialize the class
    static {
        initLevels();
    }

    private ExportLevel() { }
    
    private static void initLevels() {
        levels = new Hashtable(10);
        try {
            LegacyLevels.load();
            Ecdh163Levels.load();
            UnlimitedLevels.load();
        } catch (Throwable ignored) { }
    }

    /**
     * Returns whether or not export permissions allow the use of the passed-in
     * algorithm with the specified size
     * 
     * @return whether or not export permissions allow the use of the passed-in
     * algorithm with the specified size
     * @param size the size of the algorithm
     * @param algorithm the algorithm to make an export decision on
     */
    public static boolean isExportAllowed(String algorithm, int size) {
        Integer max = (Integer)levels.get(algorithm);
        if ((max != null) && (size <= max.intValue())) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the table of algorithm limits.
     */
    static Hashtable getLevels() {
        return levels;
    }

    private static final class LegacyLevels {

        private static void putLegacyLimits() {
            ExportLevel.getLevels().put("ARC4", new Integer(56));
            ExportLevel.getLevels().put("ECES", new Integer(113));
            ExportLevel.getLevels().put("ECAES", new Integer(113));
            ExportLevel.getLevels().put("ECDH", new Integer(113));
            ExportLevel.getLevels().put("ECMQV", new Integer(113));
            ExportLevel.getLevels().put("ECDSA", new Integer(256));

            Integer max = new Integer(Integer.MAX_VALUE);
            ExportLevel.getLevels().put("ECKeyFactory", max);
            ExportLevel.getLevels().put("ECKeyGen", max);
        }
        
        static void load() {
            putLegacyLimits();
        }
    }

    private static final class Ecdh163Levels {

        private static void putEcdh163() {
            // up to 163-bit ECC
            ExportLevel.getLevels().put("ECDH", new Integer(163));
            ExportLevel.getLevels().put("ECMQV", new Integer(163));
        }
        
        static void load() {
            putEcdh163();
        }
    }

    private static final class UnlimitedLevels {

        private static void putUnlimited() {
            
            // No limits
            Integer max = new Integer(Integer.MAX_VALUE);
            ExportLevel.getLevels().put("ARC4", max);
            ExportLevel.getLevels().put("ECES", max);
            ExportLevel.getLevels().put("ECIES", max);
            ExportLevel.getLevels().put("ECDH", max);
            ExportLevel.getLevels().put("ECMQV", max);
            ExportLevel.getLevels().put("ECDSA", max);
        }
        
        static void load() {
            putUnlimited();
        }
    }
}
