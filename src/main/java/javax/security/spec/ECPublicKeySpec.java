package javax.security.spec;

/**
 * An elliptic curve public key given by the affine coordinates of its point.
 */
public class ECPublicKeySpec extends ECKeySpec {

    private final byte[] x;
    private final byte[] y;

    public ECPublicKeySpec(byte[] x, byte[] y, ECParameterSpec params) {
        super(params);
        this.x = ECParameterSpec.copy(x);
        this.y = ECParameterSpec.copy(y);
    }

    public byte[] getX() {
        return ECParameterSpec.copy(x);
    }

    public byte[] getY() {
        return ECParameterSpec.copy(y);
    }
}
