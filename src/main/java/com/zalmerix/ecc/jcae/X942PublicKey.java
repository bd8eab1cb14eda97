/*
 * Joins X942Key with the serializable DH public key interface.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

import javax.crypto.interfaces.DHPublicKey;

public interface X942PublicKey extends X942Key, Serializable, DHPublicKey {
}
