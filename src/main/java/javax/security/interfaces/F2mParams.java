package javax.security.interfaces;

/**
 * Domain parameters of a curve over F<sub>2</sub><sup>m</sup>.
 */
public interface F2mParams extends ECParams {

    /**
     * @return the middle exponents of the reduction polynomial: one for a trinomial, three for a
     *         pentanomial, or null if not set.
     */
    int[] getBasis();
}
