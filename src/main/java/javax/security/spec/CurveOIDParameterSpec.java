package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Names a curve by its object identifier (or any name the curve list knows).
 */
public class CurveOIDParameterSpec implements AlgorithmParameterSpec {

    private final String oid;

    public CurveOIDParameterSpec(String oid) {
        this.oid = oid;
    }

    public String getOID() {
        return oid;
    }
}
