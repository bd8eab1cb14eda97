/*
 * Stores one prime-field curve (type "fp") as strings in a static Properties built at class load;
 * getCurveParams returns that shared instance.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class secp160r1 implements CurveProps {
    private static final Properties curveParams = new Properties();
    static 
    {
        curveParams.put("type", "fp");
        curveParams.put("p", "ffffffffffffffffffffffffffffffff7fffffff");
        curveParams.put("a", "ffffffffffffffffffffffffffffffff7ffffffc");
        curveParams.put("b", "1c97befc54bd7a8b65acf89f81d4d4adc565fa45");
        curveParams.put("seed", "1053cde42c14d696e67687561517533bf3f83345");
        curveParams.put("baseAtX", "4a96b5688ef573284664698968c38bb913cbfc82");
        curveParams.put("baseAtY", "23a628553168947d59dcc912042351377ac5fb32");
        curveParams.put("n", "100000000000000000001f4c8f927aed3ca752257");
        curveParams.put("h", "1");
        // No alias key is set here, so a lookup of alias yields null.
        curveParams.put("oid", "1.3.132.0.8");
    }
    
    public Properties getCurveParams() {
    	return curveParams; 
    }
}
