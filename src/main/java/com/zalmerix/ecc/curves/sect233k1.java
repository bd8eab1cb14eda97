/*
 * Supplies one fixed set of f2m curve parameters as hex digit strings plus a dotted oid. They sit
 * in a static Properties filled once at class load, and every caller of getCurveParams gets that
 * same instance.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class sect233k1 implements CurveProps
{
	private static final Properties curveParams = new Properties();
	static
	{
		curveParams.put("type", "f2m");
		curveParams.put("a", "0");
		curveParams.put("b", "1");
		curveParams.put("baseAtX", "17232ba853a7e731af129f22ff4149563a419c26bf50a4c9d6eefad6126");
		curveParams.put("baseAtY", "1db537dece819b7f70f555a67c427a8cd9bf18aeb9b56e0c11056fae6a3");
		curveParams.put("n", "8000000000000000000000000000069d5bb915bcd46efb1ad5f173abdf");
		curveParams.put("h", "4");
		curveParams.put("m", "e9");
		// A lone k1 is the trinomial case of F2mParams, and this set has no seed entry.
		curveParams.put("k1", "4a");
		curveParams.put("oid", "1.3.132.0.26");
	}
	
	public Properties getCurveParams() { return curveParams; }
}
