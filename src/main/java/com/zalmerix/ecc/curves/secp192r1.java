/*
 * Holds one prime-field curve (type "fp") as strings in a static Properties filled once;
 * getCurveParams hands back that same object.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class secp192r1 implements CurveProps {
    private static final Properties curveParams = new Properties();
    static 
    {
        curveParams.put("type", "fp");
        curveParams.put("p", "fffffffffffffffffffffffffffffffeffffffffffffffff");
        curveParams.put("a", "fffffffffffffffffffffffffffffffefffffffffffffffc");
        curveParams.put("b", "64210519e59c80e70fa7e9ab72243049feb8deecc146b9b1");
        curveParams.put("seed", "3045ae6fc8422f64ed579528d38120eae12196d5");
        curveParams.put("baseAtX", "188da80eb03090f67cbf20eb43a18800f4ff0afd82ff1012");
        // baseAtY is 47 characters against 48 for baseAtX, so values are not padded to a common
        // width.
        curveParams.put("baseAtY", "7192b95ffc8da78631011ed6b24cdd573f977a11e794811");
        curveParams.put("n", "ffffffffffffffffffffffff99def836146bc9b1b4d22831");
        curveParams.put("h", "1");
        curveParams.put("oid", "1.2.840.10045.3.1.1");
        // alias is set only in some curve classes, so callers reading it must handle its absence.
        curveParams.put("alias", "secp192rA");
    }
    
    public Properties getCurveParams() {
        return curveParams; 
    }
}
