/*
 * DH key that also exposes its X9.42 domain parameters as an X942ParameterSpec.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.X942ParameterSpec;

import javax.crypto.interfaces.DHKey;

public interface X942Key extends DHKey {
    public X942ParameterSpec getX942Params();
}
