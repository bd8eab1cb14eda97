package javax.security.interfaces;

/**
 * Elliptic curve domain parameters as unsigned big-endian byte arrays.
 */
public interface ECParams {

    String getOID();

    byte[] getA();

    byte[] getB();

    byte[] getSeed();

    byte[] getGx();

    byte[] getGy();

    byte[] getPointOrder();

    int getCofactor();

    /**
     * @return the field size in bits.
     */
    int getSize();
}
