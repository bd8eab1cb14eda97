/*
 * Selects the random generator named CTRAES128Random by handing that name to the RNGSpi
 * constructor.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class CTRAES128RNGSpi extends RNGSpi
    implements Serializable
{

	private static final long serialVersionUID = 4085193819696669527L;

	public CTRAES128RNGSpi()
    {
        super("CTRAES128Random");
    }
}
