/*
 * Bundles the bit lengths of p and q with the seed and counter used to check generated parameters,
 * and rejects a null seed or a negative counter.
 */
package com.zalmerix.ecc.spec;

import java.math.BigInteger;

public class X942ValidationParameterSpec extends X942GenParameterSpec {
    private BigInteger seed;
    private int counter;

    public X942ValidationParameterSpec(int pBitLength, int qBitLength,
            BigInteger seed, int counter) {
       // The middle argument passed to the parent is always 0 here.
       super(pBitLength, 0, qBitLength);
       
       if(seed == null)
           throw new IllegalArgumentException("X9VP_SeedNull");
       
       this.seed = seed;
       if(counter < 0)
           throw new IllegalArgumentException("X9VP_InvCntr");
       
       this.counter = counter;
    }
    
    /**
     * Copies from an existing spec; one built with a shorter X942ParameterSpec constructor has
     * seed null and counter -1, so this throws IllegalArgumentException.
     */
    public X942ValidationParameterSpec(X942ParameterSpec spec) {
        this(spec.getP().bitLength(), spec.getQ().bitLength(),
                spec.getSeed(), spec.getCounter());
    }
    
    public BigInteger getSeed() {
        return seed;
    }
    
    public int getCounter() {
        return counter;
    }
}
