/*
 * DH private key that reports its parameters in X9.42 form. getX942Params casts the inherited
 * params field to X942KeyParams and copies p, g, q, j, seed, counter and L into a new spec.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.spec.X942ParameterSpec;

import java.io.IOException;

public class X942PrivateKeyImpl extends DHPrivateKeyImpl implements X942PrivateKey {

    public X942PrivateKeyImpl() {
    }

    public X942PrivateKeyImpl(byte[] encoded) throws IOException, ASN1Exception {
        super(encoded);
    }

    public X942ParameterSpec getX942Params() {
        // A fresh spec is built on every call; a params object that is not X942KeyParams raises
        // ClassCastException.
        return new X942ParameterSpec(
            ((X942KeyParams)params).getP(),
            ((X942KeyParams)params).getG(),
            ((X942KeyParams)params).getQ(),
            ((X942KeyParams)params).getJ(),
            ((X942KeyParams)params).getSeed(),
            ((X942KeyParams)params).getCounter(),
            ((X942KeyParams)params).getL()
        );
    }
}
