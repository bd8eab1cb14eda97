/*
 * Stores one binary-field curve (type "f2m") as strings in a static Properties built once; every
 * getCurveParams call returns that same object.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class K_571 implements CurveProps {
    private static final Properties curveParams = new Properties();
    static 
    {
        curveParams.put("type", "f2m");
        curveParams.put("a", "0");
        curveParams.put("b", "1");
        curveParams.put("n", "20000000000000000000000000000000000000000000000000000000000000000000000131850e1f19a63e4b391a8db917f4138b630d84be5d639381e91deb45cfe778f637c1001");
        curveParams.put("baseAtX", "26eb7a859923fbc82189631f8103fe4ac9ca2970012d5d46024804801841ca44370958493b205e647da304db4ceb08cbbd1ba39494776fb988b47174dca88c7e2945283a01c8972");
        curveParams.put("baseAtY", "349dc807f4fbf374f4aeade3bca95314dd58cec9f307a54ffc61efc006d8a2c9d4979c0ac44aea74fbebbb9f772aedcb620b01a7ba7af1b320430c8591984f601cd4c143ef1c7a3");
        // Unlike K_409, which sets only k1, this class sets k1, k2 and k3; like K_409, it sets no
        // seed key.
        curveParams.put("m", "23b");
        curveParams.put("k1","a");
        curveParams.put("k2","5");
        curveParams.put("k3","2");
        curveParams.put("h", "4");
        curveParams.put("oid", "1.3.132.0.38");
    }
    
    public Properties getCurveParams() {
        return curveParams; 
    }
}
