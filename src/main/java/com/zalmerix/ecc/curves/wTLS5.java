/*
 * Supplies one fixed set of f2m curve parameters as hex digit strings plus a dotted oid. They are
 * held in a static Properties built once at class load, and getCurveParams returns that same
 * instance on every call.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class wTLS5 implements CurveProps
{
	private static final Properties curveParams = new Properties();
	static
	{
		curveParams.put("type", "f2m");
		// Unlike the other curve sets in this package, a is a long digit string rather than 0 or
		// 1.
		curveParams.put("a", "72546b5435234a422e0789675f432c89435de5242");
		curveParams.put("b", "c9517d06d5240d3cff38c74b20b6cd4d6f9dd4d9");
		curveParams.put("baseAtX", "7af69989546103d79329fcc3d74880f33bbe803cb");
		curveParams.put("baseAtY", "1ec23211b5966adea1d3f87f7ea5848aef0b7ca9f");
		curveParams.put("n", "400000000000000000001e60fc8821cc74daeafc1");
		curveParams.put("h", "2");
		curveParams.put("m", "a3");
		// The three k values make this the pentanomial case of F2mParams.
		curveParams.put("k1", "8");
		curveParams.put("k2", "2");
		curveParams.put("k3", "1");
		curveParams.put("seed", "d2c0fb15760860def1eef4d696e6768756151754");
		curveParams.put("oid", "1.2.840.10045.3.0.1");
	}
	
	public Properties getCurveParams() { return curveParams; }
}
