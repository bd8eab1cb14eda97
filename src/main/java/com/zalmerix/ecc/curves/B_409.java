/*
 * Holds one binary-field curve (type "f2m") as string properties, filled once by the static block;
 * getCurveParams hands out that one shared instance.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class B_409 implements CurveProps {
    private static final Properties curveParams = new Properties();
    static 
    {
        curveParams.put("type", "f2m");
        curveParams.put("n", "10000000000000000000000000000000000000000000000000001e2aad6a612f33307be5fa47c3c9e052f838164cd37d9a21173");
        curveParams.put("seed", "4099b5a457f9d69f79213d094c4bcd4d4262210b");
        curveParams.put("a", "1");
        curveParams.put("b", "021a5c2c8ee9feb5c4b9a753b7b476b7fd6422ef1f3dd674761fa99d6ac27c8a9a197b272822f6cd57a55aa4f50ae317b13545f");
        curveParams.put("baseAtX", "15d4860d088ddb3496b0c6064756260441cde4af1771d4db01ffe5b34e59703dc255a868a1180515603aeab60794e54bb7996a7");
        curveParams.put("baseAtY", "061b1cfab6be5f32bbfa78324ed106a7636b9c5a7bd198d0158aa4f5488d08f38514f1fdf4b4f40d2181b3681c364ba0273c706");
        curveParams.put("m", "199");
        // Only k1 is set here, while B_571 also sets k2 and k3, so readers must not assume k2 or
        // k3 exist.
        curveParams.put("k1","57");
        curveParams.put("h", "2");
        curveParams.put("oid", "1.3.132.0.37");
    }
    
    /**
     * Returns the shared object itself, so a caller's put or remove is seen by every later caller.
     */
    public Properties getCurveParams() {
        return curveParams; 
    }
}
