/*
 * Holds Diffie-Hellman values p and g and an int l, with zeroization and custom Java
 * serialization. zeroize sets p and g to zero and l to 0 and marks the object, and finalize calls
 * zeroize if that has not happened yet. Serialization writes the four fields as objects in a fixed
 * order and reads them back in the same order.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public class DHKeyParams implements Zeroizeable, Serializable {
    private static final long serialVersionUID = -7775390436623170896L;
    private BigInteger  p;
    private BigInteger  g;
    private int         l;
    private boolean     zeroized = false;
    
    public DHKeyParams() {
        super();
    }
    
    /**
     * The two-argument form sets l to 0.
     */
    public DHKeyParams(BigInteger p, BigInteger g) {
        this(p, g, 0);
    }
    
    public DHKeyParams(BigInteger p, BigInteger g, int l) {
        this.p = p;
        this.g = g;
        this.l = l;
    }
    
    /**
     * Shares the BigInteger objects of pr rather than creating new ones; the zeroized flag is not
     * copied and starts false.
     */
    public DHKeyParams(DHKeyParams pr) {
        this.p = pr.getP();
        this.g = pr.getG();
        this.l = pr.getL();
    }
    
    public BigInteger getP() {
        return p;
    }
    
    public BigInteger getG() {
        return g;
    }

    public int        getL() {
        return l;
    }

    /**
     * Prints p and g in hexadecimal: p = 23, g = 5, l = 0 gives "[ P: 17 G: 5 L: 0 ]".
     */
    public String toString() {
        return new StringBuffer()
        					.append("[ P: ")
							.append(p == null ? "null" : p.toString(16))
                    		.append(" G: ")
							.append(g == null ? "null" : g.toString(16))
                    		.append(" L: ")
                    		.append(l)
                    		.append(" ]")
                    		.toString();
    }

    public boolean isZeroized() {
        return zeroized;
    }
    
    public boolean testZeroizationState() {
        return zeroized;
    }

    /**
     * Returns false for every instance, zeroized or not.
     */
    public boolean canReuse() {
        return false;
    }
    
    /**
     * Sets p and g to BigInteger.ZERO and l to 0; calling it again repeats the same assignments.
     */
    public void zeroize() throws FIPSException {
        p = BigInteger.ZERO;
        g = BigInteger.ZERO;
        l = 0;
        zeroized = true;
    }

    /**
     * Writes p, g, l boxed as Integer and the flag boxed as Boolean. readObject must read them in
     * exactly this order and with these types, or a ClassCastException follows.
     */
    private void writeObject(ObjectOutputStream out)
    throws IOException {
        out.writeObject(p);
        out.writeObject(g);
        out.writeObject(new Integer(l));
        out.writeObject(new Boolean(zeroized));
    }
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException { 
        p = (BigInteger)in.readObject();
        g = (BigInteger)in.readObject();
        l = ((Integer)in.readObject()).intValue();
        zeroized = ((Boolean)in.readObject()).booleanValue();
    }
    
    /**
     * Zeroizes on collection only if zeroize has not already run; a zeroized object is left as it
     * is.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (!isZeroized()) {
            zeroize();
        }
    }
}
