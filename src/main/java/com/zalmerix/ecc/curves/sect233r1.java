/*
 * Supplies one fixed set of f2m curve parameters as hex digit strings plus a dotted oid. They are
 * kept in a static Properties built once at class load, and getCurveParams hands that same
 * instance to every caller.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

public final class sect233r1 implements CurveProps
{
	private static final Properties curveParams = new Properties();
	static
	{
		curveParams.put("type", "f2m");
		curveParams.put("a", "1");
		curveParams.put("b", "66647ede6c332c7f8c0923bb58213b333b20e9ce4281fe115f7d8f90ad");
		curveParams.put("baseAtX", "fac9dfcbac8313bb2139f1bb755fef65bc391f8b36f8f8eb7371fd558b");
		curveParams.put("baseAtY", "1006a08a41903350678e58528bebf8a0beff867a7ca36716f7e01f81052");
		curveParams.put("n", "1000000000000000000000000000013e974e72f8a6922031d2603cfe0d7");
		curveParams.put("h", "2");
		curveParams.put("m", "e9");
		// Only k1 is given, the trinomial case in F2mParams terms.
		curveParams.put("k1", "4a");
		// Unlike the k1 and k3 sets without a seed, this set stores one.
		curveParams.put("seed", "74d59ff07f6b413d0ea14b344b20a2db049b50c3");
		curveParams.put("oid", "1.3.132.0.27");
	}
	
	public Properties getCurveParams() { return curveParams; }
}
