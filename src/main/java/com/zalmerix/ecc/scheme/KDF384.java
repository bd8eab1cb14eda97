package com.zalmerix.ecc.scheme;

import java.io.Serializable;

/**
 * KDF using SHA-384 algorithm.
 * 
 *
 * @see KDF
 */
public final class KDF384 extends KDF  implements Serializable {

    private static final long serialVersionUID = -3302687241313420698L;

    /**
     * Creates a new instance of KDF-SHA-384.
     */
    public KDF384() {
        super("SHA-384");
    }
}
