/*
 * Joins X942Key with the serializable DH private key interface.
 */
package com.zalmerix.ecc.jcae;

import java.io.Serializable;

import javax.crypto.interfaces.DHPrivateKey;

public interface X942PrivateKey extends X942Key, Serializable, DHPrivateKey {
}
