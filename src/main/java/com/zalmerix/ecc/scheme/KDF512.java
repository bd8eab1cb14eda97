package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * KDF using SHA-512 algorithm.
 * 
 *
 * @see KDF
 */
public final class KDF512 extends KDF  implements Serializable {

    private static final long serialVersionUID = 2804260739112685665L;

    /**
     * Creates a new instance of KDF-SHA-512.
     */
    public KDF512() {
        super("SHA-512");
    }
}
