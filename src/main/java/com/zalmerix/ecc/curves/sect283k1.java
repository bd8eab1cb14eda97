/*
 * Supplies one fixed set of f2m curve parameters as hex digit strings plus a dotted oid. They live
 * in a static Properties built once at class load, and getCurveParams returns that same instance
 * on every call.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class sect283k1 implements CurveProps
{
	private static final Properties curveParams = new Properties();
	static
	{
		curveParams.put("type", "f2m");
		curveParams.put("a", "0");
		curveParams.put("b", "1");
		curveParams.put("baseAtX", "503213f78ca44883f1a3b8162f188e553cd265f23c1567a16876913b0c2ac2458492836");
		curveParams.put("baseAtY", "1ccda380f1c9e318d90f95d07e5426fe87e45c0e8184698e45962364e34116177dd2259");
		curveParams.put("n", "1ffffffffffffffffffffffffffffffffffe9ae2ed07577265dff7f94451e061e163c61");
		curveParams.put("h", "4");
		curveParams.put("m", "11b");
		// Three k values give the pentanomial case of F2mParams; this set has no seed.
		curveParams.put("k1", "c");
		curveParams.put("k2", "7");
		curveParams.put("k3", "5");
		curveParams.put("oid", "1.3.132.0.16");
	}
	
	public Properties getCurveParams() { return curveParams; }
}
