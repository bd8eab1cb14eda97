/*
 * Supplies one fixed set of characteristic-two (f2m) curve parameters. They are held as
 * hexadecimal digit strings, except the dotted oid, in a static Properties filled once at class
 * load, and getCurveParams returns that same instance on every call.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class sect163r2 implements CurveProps
{
	private static final Properties curveParams = new Properties();
	static
	{
		curveParams.put("type", "f2m");
		curveParams.put("a", "1");
		curveParams.put("b", "20a601907b8c953ca1481eb10512f78744a3205fd");
		curveParams.put("baseAtX", "3f0eba16286a2d57ea0991168d4994637e8343e36");
		curveParams.put("baseAtY", "d51fbc6c71a0094fa2cdd545b11c5c0c797324f1");
		curveParams.put("n", "40000000000000000000292fe77e70c12a4234c33");
		curveParams.put("h", "2");
		curveParams.put("m", "a3");
		// Three k values form the pentanomial case that F2mParams describes for its basis.
		curveParams.put("k1", "7");
		curveParams.put("k2", "6");
		curveParams.put("k3", "3");
		curveParams.put("seed", "85e25bfe5c86226cdb12016f7553f9d0e693a268");
		curveParams.put("oid", "1.3.132.0.15");
	}
	
	public Properties getCurveParams() { return curveParams; }
}
