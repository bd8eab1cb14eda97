/*
 * Elliptic curve private key that adds getExp for the private value.
 */
package javax.security.interfaces;

import java.security.PrivateKey;

public interface ECPrivateKey extends ECKey, PrivateKey {

    byte[] getExp();
}
