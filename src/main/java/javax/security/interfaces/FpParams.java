package javax.security.interfaces;

/**
 * Domain parameters of a curve over the prime field F<sub>p</sub>.
 */
public interface FpParams extends ECParams {

    byte[] getPrime();
}
