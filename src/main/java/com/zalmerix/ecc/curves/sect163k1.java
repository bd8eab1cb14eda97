/*
 * Holds one binary-field curve (type "f2m") as strings in a static Properties filled once;
 * getCurveParams returns that shared object.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class sect163k1 implements CurveProps
{
	private static final Properties curveParams = new Properties();
	static
	{
		curveParams.put("type", "f2m");
		curveParams.put("a", "1");
		curveParams.put("b", "1");
		curveParams.put("baseAtX", "2fe13c0537bbc11acaa07d793de4e6d5e5c94eee8");
		curveParams.put("baseAtY", "289070fb05d38ff58321f2e800536d538ccdaa3d9");
		curveParams.put("n", "4000000000000000000020108a2e0cc0d99f8a5ef");
		curveParams.put("h", "2");
		curveParams.put("m", "a3");
		// Sets k1, k2 and k3, as B_571 and K_571 do.
		curveParams.put("k1", "7");
		curveParams.put("k2", "6");
		curveParams.put("k3", "3");
		curveParams.put("oid", "1.3.132.0.1");
                // alias holds two names separated by a space, so code matching aliases has to
                // split the value.
                curveParams.put("alias", "ec163a02 K-163");
	}
	
	public Properties getCurveParams() { return curveParams; }
}
