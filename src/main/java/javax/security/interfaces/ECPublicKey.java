/*
 * Elliptic curve public key that adds getX and getY for its point.
 */
package javax.security.interfaces;

import java.security.PublicKey;

public interface ECPublicKey extends ECKey, PublicKey {

    byte[] getX();

    byte[] getY();
}
