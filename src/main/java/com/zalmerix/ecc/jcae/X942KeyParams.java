/*
 * Holds X9.42 Diffie-Hellman domain parameters: p and g go to DHKeyParams, while this class adds
 * q, j, a seed, a counter and its own zeroized flag. Getters hand out the stored BigInteger
 * references. Custom serialization covers only the fields declared here, in the fixed order q, j,
 * seed, counter, zeroized2.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.Zeroizeable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public class X942KeyParams
    extends DHKeyParams
    implements Zeroizeable, Serializable {

    private static final long           serialVersionUID = 7682971187884166838L;

    private BigInteger q;      // Order(g)
    private BigInteger j;      // (p-1)/q
    private BigInteger seed;   // hash RNG seed for g
    private int        counter;
    private boolean    zeroized2;   // has instance been zeroized

    public X942KeyParams() {
        zeroized2 = false;
    }

    /**
     * Values are stored as given, nulls included; toString prints "null" for any null one.
     */
    public X942KeyParams(
            BigInteger p,
            BigInteger g,
            BigInteger q,
            BigInteger j,
            BigInteger seed,
            int        counter) {

        super(p, g);

        this.q          = q;
        this.j          = j;
        this.seed       = seed;
        this.counter    = counter;
        this.zeroized2  = false;   // initialize zeroized2
    }

    /**
     * zeroized2 is not taken from params, so the new object starts with it false.
     */
    public X942KeyParams(X942KeyParams params) {
        super(params);

        this.q              = params.getQ();
        this.j              = params.getJ();
        this.seed           = params.getSeed();
        this.counter        = params.getCounter();
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getJ() {
        return j;
    }

    public BigInteger getSeed() {
        return seed;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Big values print in hex, so a q of 255 shows as "ff".
     */
    public String toString() {
        return
            super.toString()
            + " [Q: "      + (q == null ? "null" : q.toString(16))
            + " J: "       + (j == null ? "null" : j.toString(16))
            + " Seed: "    + (seed == null ? "null" : seed.toString(16))
            + " Counter: " + counter
            + "]";
    }

    /**
     * readObject reads the same five values in this exact order, so the two methods must change
     * together.
     */
    private void writeObject(ObjectOutputStream stream)
        throws IOException
    {
        stream.writeObject(q);
        stream.writeObject(j);
        stream.writeObject(seed);
        stream.writeInt(counter);
        stream.writeBoolean(zeroized2);
    }

    private void readObject(ObjectInputStream stream)
        throws IOException,
            ClassNotFoundException
    {
        // Mirrors writeObject: three BigIntegers, then the int counter, then the boolean.
        this.q          = (BigInteger)stream.readObject();
        this.j          = (BigInteger)stream.readObject();
        this.seed       = (BigInteger)stream.readObject();
        this.counter    = stream.readInt();
        this.zeroized2  = stream.readBoolean();
    }
}
