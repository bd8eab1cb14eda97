/*
 * Supplies one fixed set of f2m curve parameters as hex digit strings plus a dotted oid. They live
 * in a static Properties filled once at class load, and every call to getCurveParams returns that
 * shared instance.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class sect283r1 implements CurveProps
{
	private static final Properties curveParams = new Properties();
	static
	{
		curveParams.put("type", "f2m");
		curveParams.put("a", "1");
		curveParams.put("b", "27b680ac8b8596da5a4af8a19a0303fca97fd7645309fa2a581485af6263e313b79a2f5");
		curveParams.put("baseAtX", "5f939258db7dd90e1934f8c70b0dfec2eed25b8557eac9c80e2e198f8cdbecd86b12053");
		curveParams.put("baseAtY", "3676854fe24141cb98fe6d4b20d02b4516ff702350eddb0826779c813f0df45be8112f4");
		curveParams.put("n", "3ffffffffffffffffffffffffffffffffffef90399660fc938a90165b042a7cefadb307");
		curveParams.put("h", "2");
		curveParams.put("m", "11b");
		// k1, k2 and k3 together are the pentanomial case that F2mParams describes.
		curveParams.put("k1", "c");
		curveParams.put("k2", "7");
		curveParams.put("k3", "5");
		// The seed is stored alongside the other values, so this set carries one where the k1
		// curves here do not.
		curveParams.put("seed", "77e2b07370eb0f832a6dd5b62dfc88cd06bb84be");
		curveParams.put("oid", "1.3.132.0.17");
	}
	
	public Properties getCurveParams() { return curveParams; }
}
