package com.zalmerix.ecc;

import java.math.BigInteger;

/**
 * This abstract class defines the basic concept of a <I>finite
 * field</I> represented by its subclasses.
 *
 */
public abstract class FF
    implements java.io.Serializable
{
   private static final long serialVersionUID = -9014703916860486426L;

    /**
     * Sets the parameters, that define the field arithmetic.
     * @param p parameters for the arithmetic of the base field; e.g.
     *        the prime specifies the base field for curves in
     *        <I>GF(p)</I>.
     * @param bas parameters to specify a basis for the base field;
     *        e.g. for curves in<I>GF(2^m)</I> this method
     *        can specify a polynomial or normal basis; Often the
     *        parameter is dropped (assumed to be
     *        <CODE>null</CODE>). The details of the encoding are
     *        left to the implementation.
     * @exception UnsupportedFFException if at least one of the parameters is
     *            illegal in some respect, e.g. an even prime.
     */
    public abstract void setParams(byte[] p,
				   byte[][] bas) throws UnsupportedFFException;
    
    /**
     * Returns the zero element of this instance's field (as {@link #halve} does).
     * @return the result; need not be a new instance.
     */
    public abstract FF square();

    /**
     * Returns a new instance of this class initialized to the value
     * specified.
     * @param data the data to initialize the new instance with. The
     *        value may in fact be out of the acceptable range though
     *        {@link #isValid} will return <CODE>false</CODE>.
     * @return a new instance.
     */
    public abstract FF fromBytes(byte[] data);
    
    /**
     * Determines the validity of a (generic) field element.
     * @return a boolean value.
     */
    public abstract boolean isValid(byte[] asServed);
    
    /**
     * Return a byte array of the width given by the second argument.
     * The result will be padded on the left or truncated on the left
     * so the result fits the width needed.
     * @param asServed the array to be fitted.
     * @param width the size in bits.
     * @return the fitted array.
     */
    public static byte[] fitBytes(byte[] asServed, int width) {
         int bytlen = (width + 7) / 8;
         byte[] val = new byte[bytlen];
         if (bytlen < asServed.length) {
            System.arraycopy(asServed, asServed.length-bytlen,val,0,bytlen);
         }
         else {
            System.arraycopy(asServed, 0, val, bytlen-asServed.length, 
			     asServed.length);
         }
         return val;
    }

    /**
     * Adds another object to this one.
     * @param addend the object to add to this one.
     * @return the result; need not be a new instance.
     * @see #subtract(FF)
     */
    public abstract FF add(FF addend);
    
    /**
     * Subtracts another object from this one.
     * @param subtr the subtrahend.
     * @return the result; need not be a new instance.
     * @see #add(FF)
     */
    public abstract FF subtract(FF subtr);
    
    /**
     * Multiplies another object with this one.
     * @param factor the multiplier.
     * @return the result; need not be a new instance.
     */
    public abstract FF multiply(FF factor);
    
    /**
     * Squares this instance (without changing it).
     * @return the result; need not be a new instance.
     */
    public abstract FF negate();
    
    /**
     * Inverts this object.
     * @return the result; need not be a new instance.
     */
    public abstract FF inverse();

    /**
     * Returns the zero element of this instance's field.
     * @return the result; need not be a new instance.
     */
    public abstract FF halve();

    /**
     * Returns the one element of this instance's field.
     * @return the result; need not be a new instance.
     */
    public abstract FF sqrt();
    
    /**
     * Returns this instance's value reduced modulo the argument, as an
     * element of the same field.
     * @param data the modulus.
     * @return the result; need not be a new instance.
     */
    public abstract FF fromBigInteger(BigInteger data);

    /**
     * Prepare a new <code>byte[]</code> instance for a class that
     * treats another representation internally.
     * @return the data in a byte array.
     */
    public abstract byte[] toBytes();
    
    /**
     * Prepare a new instance of <code>BigInteger</code> for a class
     * that treats another representation internally.
     * @return the data as a <code>BigInteger</code>.
     */
    public abstract BigInteger toBigInteger();

}
