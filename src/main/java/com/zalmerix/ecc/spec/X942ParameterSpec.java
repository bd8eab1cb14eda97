/*
 * Holds Diffie-Hellman domain parameters p, g and private-value length l through the JDK's
 * DHParameterSpec, and adds a subgroup order q, a value j, and a seed with its counter. The
 * shorter constructors chain into the full one, filling the missing values with null.
 */
package com.zalmerix.ecc.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

public class X942ParameterSpec extends DHParameterSpec {
    private BigInteger q;
    private BigInteger j;
    private BigInteger seed;
    private int counter;
    
    public X942ParameterSpec(BigInteger p, BigInteger g, BigInteger q) {
        this(p, g, q, null);
    }
    
    public X942ParameterSpec(BigInteger p, BigInteger g,
            BigInteger q, BigInteger j) {
        // With no seed given, counter becomes -1 and l becomes 0, so a spec built here fails the
        // non-negative counter check in X942ValidationParameterSpec.
        this(p, g, q, j, null, -1, 0);
    }
    
    public X942ParameterSpec(BigInteger p, BigInteger g,
            BigInteger q, BigInteger j,
            BigInteger seed, int counter, int l) {
        super(p, g, l);
        this.q = q;
        this.j = j;
        this.seed = seed;
        this.counter = counter;
    }
    
    public BigInteger getQ() {
        return this.q;
    }
    
    public BigInteger getJ() {
        return this.j;
    }
    
    public BigInteger getSeed() {
        return this.seed;
    }
    
    public int getCounter() {
        return this.counter;
    }
}
