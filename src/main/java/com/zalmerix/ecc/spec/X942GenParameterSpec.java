package com.zalmerix.ecc.spec;

import javax.crypto.spec.DHGenParameterSpec;

/**
  * Diffie-Hellman generation parameters with an additional value m.
  */

public class X942GenParameterSpec extends DHGenParameterSpec {
    private int m;
    
    public X942GenParameterSpec(int p, int g, int m) {
        super(p, g);
        this.m = m;
    }
    
    public int getM() {
        return m;
    }
}
