/*
 * Holds one prime-field curve (type "fp") as strings in a static Properties created at class load;
 * getCurveParams returns that same object on every call.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class P_384 implements CurveProps {
    private static final Properties curveParams = new Properties();
    static 
    {
        curveParams.put("type", "fp");
        curveParams.put("p", "fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000ffffffff");
        curveParams.put("n", "ffffffffffffffffffffffffffffffffffffffffffffffffc7634d81f4372ddf581a0db248b0a77aecec196accc52973");
        curveParams.put("seed", "a335926aa319a27a1d00896a6773a4827acdac73");
        // a is the signed value "-3" rather than a full-length string as in the secp classes, so
        // parsing must accept a leading minus sign.
        curveParams.put("a", "-3");
        curveParams.put("b", "b3312fa7e23ee7e4988e056be3f82d19181d9c6efe8141120314088f5013875ac656398d8a2ed19d2a85c8edd3ec2aef");
        curveParams.put("baseAtX", "aa87ca22be8b05378eb1c71ef320ad746e1d3b628ba79b9859f741e082542a385502f25dbf55296c3a545e3872760ab7");
        curveParams.put("baseAtY", "3617de4a96262c6f5d9e98bf9292dc29f8f41dbd289a147ce9da3113b5f0b8c00a60b1ce1d7e819d7a431d7c90ea0e5f");
        curveParams.put("h", "1");
        curveParams.put("oid", "1.3.132.0.34");
    }
    
    public Properties getCurveParams() {
        return curveParams; 
    }
}
