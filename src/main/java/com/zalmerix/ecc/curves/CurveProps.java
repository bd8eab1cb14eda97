package com.zalmerix.ecc.curves;

import java.util.Properties;

/** standard ECC curves abstracted as properties.
 */
public interface CurveProps {
    public Properties getCurveParams();
}
