/*
 * Selects the random generator named CTRAES256Random by handing that name to the RNGSpi
 * constructor.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class CTRAES256RNGSpi extends RNGSpi
    implements Serializable
{

	private static final long serialVersionUID = 4703104290637019243L;

	public CTRAES256RNGSpi()
    {
        super("CTRAES256Random");
    }
}
