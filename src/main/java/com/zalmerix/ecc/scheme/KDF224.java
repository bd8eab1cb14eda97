package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * KDF using SHA-224 algorithm. 
 * 
 *
 * @see KDF
 */
public final class KDF224 extends KDF  implements Serializable {

    private static final long serialVersionUID = -5201012616123691784L;

    /**
     * Creates a new SHA-224 KDF instance.
     */
    public KDF224() {
        super("SHA-224");
    } 
}
