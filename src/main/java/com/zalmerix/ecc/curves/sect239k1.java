/*
 * Supplies one fixed set of f2m curve parameters as hex digit strings plus a dotted oid. They are
 * held in a static Properties filled once at class load, and every call to getCurveParams returns
 * that same instance.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class sect239k1 implements CurveProps
{
	private static final Properties curveParams = new Properties();
	static
	{
		curveParams.put("type", "f2m");
		curveParams.put("a", "0");
		curveParams.put("b", "1");
		curveParams.put("baseAtX", "29a0b6a887a983e9730988a68727a8b2d126c44cc2cc7b2a6555193035dc");
		curveParams.put("baseAtY", "76310804f12e549bdb011c103089e73510acb275fc312a5dc6b76553f0ca");
		curveParams.put("n", "2000000000000000000000000000005a79fec67cb6e91f1c1da800e478a5");
		curveParams.put("h", "4");
		curveParams.put("m", "ef");
		// A single k value, the trinomial case of F2mParams; no seed is stored.
		curveParams.put("k1", "9e");
		curveParams.put("oid", "1.3.132.0.3");
	}
	
	public Properties getCurveParams() { return curveParams; }
}
