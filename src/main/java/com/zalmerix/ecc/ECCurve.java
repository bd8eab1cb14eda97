/*
 * Holds the a and b coefficients of an elliptic curve as field elements, together with a cofactor.
 * Equality and hashing look at the two coefficients only. Custom serialization writes a, b and
 * cofactor in that order, and reads them back in the same order.
 */
package com.zalmerix.ecc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;

/**
 *  Represents an elliptic curve by its coefficients a and b.
 */
public final class ECCurve implements java.io.Serializable
{
   private static final long serialVersionUID = 1500223217571413005L;
   
    private FF coefA = null;

    private FF coefB = null;

    /**
     * Set only by the constructor and by readObject; no accessor returns it, and equals and
     * hashCode ignore it.
     */
    private BigInteger cofactor = null;
        

    public ECCurve(FF coefA, FF coefB, BigInteger cofactor)
    {
        this.coefA = coefA;
        this.coefB = coefB;
        this.cofactor = cofactor;
    }
    
    
    /**
     * Returns the a coefficient of the underlying elliptic curve.
     * 
     */
    public FF getCoefA()
    {
        return this.coefA;
    }                

    /**
     * Returns the b coefficient of the underlying elliptic curve.
     * 
     */
    public FF getCoefB()
    {
        return this.coefB;
    }

    /**
     * Compares for equality of both coefficients.
     *
     */
    public boolean equals(Object o)
    {
        boolean retVal = true;
        if (!(o instanceof ECCurve)) return false;
        ECCurve compObj = (ECCurve)o;

        // A null coefA or coefB on this instance makes equals throw NullPointerException rather
        // than return false.
        retVal = coefA.equals(compObj.coefA) && coefB.equals(compObj.coefB);

        return retVal;
    }

    public int hashCode()
    {
        // Hashes the integer values of both coefficients and leaves out the cofactor, matching
        // what equals compares.
        return java.util.Objects.hash(coefA.toBigInteger(), coefB.toBigInteger());
    }
    
    public String toString()
    {
        return "[A: " + coefA.toString() + " B: " + coefB.toString() + " ]";
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

        // The write order a, b, cofactor must stay in step with readObject, which casts each
        // object in that same sequence.
        out.writeObject(coefA);
        out.writeObject(coefB);
        out.writeObject(cofactor);
    }
    
    private void readObject(ObjectInputStream in) 
       throws IOException, ClassNotFoundException {
        coefA = (FF) in.readObject();
        coefB = (FF) in.readObject();
        cofactor = (BigInteger) in.readObject();
    }
}
