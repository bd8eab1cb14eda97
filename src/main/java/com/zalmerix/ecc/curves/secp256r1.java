/*
 * Stores one prime-field curve (type "fp") as strings in a static Properties filled at class load;
 * getCurveParams returns that same instance each call.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class secp256r1 implements CurveProps {
    private static final Properties curveParams = new Properties();
    static 
    {
        curveParams.put("type", "fp");
        curveParams.put("p", "ffffffff00000001000000000000000000000000ffffffffffffffffffffffff");
        curveParams.put("a", "ffffffff00000001000000000000000000000000fffffffffffffffffffffffc");
        curveParams.put("b", "5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b");
        curveParams.put("seed", "c49d360886e704936a6678e1139d26b7819f7e90");
        curveParams.put("baseAtX", "6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296");
        curveParams.put("baseAtY", "4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5");
        curveParams.put("n", "ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551");
        curveParams.put("h", "1");
        // This oid starts with 1.2.840, while most other curve classes here use 1.3.132, so code
        // must not assume one prefix.
        curveParams.put("oid", "1.2.840.10045.3.1.7");
        curveParams.put("alias", "P-256");
    }
    
    public Properties getCurveParams() {
        return curveParams; 
    }
}
