package javax.security.spec;

/**
 * An elliptic curve private key: the private value as unsigned big-endian bytes.
 */
public class ECPrivateKeySpec extends ECKeySpec {

    private final byte[] exp;

    public ECPrivateKeySpec(byte[] exp, ECParameterSpec params) {
        super(params);
        this.exp = ECParameterSpec.copy(exp);
    }

    public byte[] getExp() {
        return ECParameterSpec.copy(exp);
    }
}
