package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * KDF using SHA-256 algorithm. 
 * 
 *
 * @see KDF
 */
public final class KDF256 extends KDF  implements Serializable {

    private static final long serialVersionUID = 1837497674202761032L;

    /**
     * Creates a new KDF-SHA-256. 
     */
    public KDF256() {
        super("SHA-256");
    }
}
