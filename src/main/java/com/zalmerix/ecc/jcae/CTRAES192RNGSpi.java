/*
 * Selects the random generator named CTRAES192Random by handing that name to the RNGSpi
 * constructor.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

public final class CTRAES192RNGSpi extends RNGSpi
    implements Serializable
{

	private static final long serialVersionUID = -6528022412669938870L;

	public CTRAES192RNGSpi()
    {
        super("CTRAES192Random");
    }
}
