package javax.security.spec;

import java.security.spec.KeySpec;

/**
 * An elliptic curve key specification: key material with its domain parameters.
 */
public abstract class ECKeySpec implements KeySpec {

    private final ECParameterSpec params;

    protected ECKeySpec(ECParameterSpec params) {
        this.params = params;
    }

    public ECParameterSpec getParams() {
        return params;
    }
}
