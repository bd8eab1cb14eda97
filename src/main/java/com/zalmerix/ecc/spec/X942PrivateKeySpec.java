/*
 * Extends the JDK's DHPrivateKeySpec, which keeps private value x with p and g, by also storing q,
 * j, seed and counter exactly as passed, and the getters return them unchanged.
 */
package com.zalmerix.ecc.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHPrivateKeySpec;

public class X942PrivateKeySpec extends DHPrivateKeySpec {
    private BigInteger q;
    private BigInteger j;
    private BigInteger seed;
    /**
     * The -1 initializer is overwritten by the single constructor, so getCounter returns whatever
     * value the caller supplied.
     */
    private int counter = -1;
    
    public X942PrivateKeySpec(BigInteger x,
            BigInteger p, BigInteger g,
            BigInteger q, BigInteger j,
            BigInteger seed, int counter) {
        super(x, p, g);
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
