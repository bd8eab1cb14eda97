/*
 * Elliptic curve key whose getParams returns its curve's domain parameters.
 */
package javax.security.interfaces;

import java.security.Key;

public interface ECKey extends Key {

    ECParams getParams();
}
