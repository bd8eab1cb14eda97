package javax.security.spec;

/**
 * An elliptic curve public key given by its encoded point (uncompressed, compressed or hybrid).
 */
public class ECRawPublicKeySpec extends ECKeySpec {

    private final byte[] pt;

    public ECRawPublicKeySpec(byte[] pt, ECParameterSpec params) {
        super(params);
        this.pt = ECParameterSpec.copy(pt);
    }

    public byte[] getPt() {
        return ECParameterSpec.copy(pt);
    }
}
