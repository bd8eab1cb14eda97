package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.util.JDKVersion;

/**
 * A superclass for the possible key representations of an Elliptic
 * Curve key. This class should never be instantiated directly.
 * 
 * @see ECPrivateKeySpec
 */
public abstract class ECKeySpec implements ECKey {

    private static String selectAlgorithmName() {
        boolean java_1_3_Compatibility = false;
        double version = 1.4;

        try {
            version = Double.parseDouble(JDKVersion.getVersion());
        } catch (NumberFormatException e) {
        }

        String compatibility = System.getProperty("JDK_1_3_Compatibility");
        if ((version >= 1.6) &&
                ((compatibility == null) || (!(compatibility.equalsIgnoreCase("yes"))))) {
            java_1_3_Compatibility = false;
        } else {
            java_1_3_Compatibility = true;
        }

        String s;
        if (java_1_3_Compatibility) {
            s = "ECC";
        } else {
            s = "EC";
        }
        return new String(s);
    }

    private static String algorithm = selectAlgorithmName();
    
    /**
     * Returns "EC" on JDK 1.6 or later, unless the JDK_1_3_Compatibility
     * system property is "yes"; otherwise "ECC" is returned.
     * 
     * @return "EC" or "ECC" as described above.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the format of this key specification. 
     * @return a string naming the format for this key specification.
     */
    public String getFormat() {
        return codec().getFormat();
    }

    /**
     * codec
     * 
     * @return the CryptoCodec for this key
     */
    protected abstract CryptoCodec codec();
}
