package com.zalmerix.ecc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;

/**
 * The abstract base class <code>ECA</code> defines the elliptic curve
 * arithmetic operations, as well as the access to the delegated factory.
 *
 */
public abstract class ECA
implements java.io.Serializable
{
   private static final long serialVersionUID = -2450611578280707549L;
   
    /**
     * The delegated factory for finite field objects that represent the
     * curve parameters and the point coordinates.
     */
    protected FFFactory delegate = null;

    /**
     * This method initializes the object. The semantic of the
     * parameters depends on the implementation, e.g. an
     * implementation for an elliptic curve in <I>GF(2^m)</I> may use
     * an irreducible polynomial to specify the arithmetic of the base
     * field, several fields of bits, . . .
     * This base implementation only sets up the factory for the
     * field elements.
     *
     * @param x the x coordinate of the point.
     * @param y the y coordinate of the point.
     * @param a the first parameter for the curve (usually named
     *        <I>a</I>). 
     * @param b the second parameter for the curve (usually named
     *        <I>b</I>). 
     * @param p parameters for the arithmetic of the base field; e.g.
     *        the prime specifies the base field for curves in
     *        <I>GF(p)</I>.
     * @param bas parameters to specify a basis for the base field;
     *        e.g. for curves in<I>GF(2^m)</I> this method
     *        can specify a polynomial or normal basis; Often the
     *        parameter is dropped (assumed to be
     *        <CODE>null</CODE>). The details of the encoding are
     *        left to the implementation.
     * @param type the field type used to look up the field implementation.
     * @exception ECException if at least one of the parameters is
     *            illegal in some respect.
     * @see #getX()
     * @see #getY()
     */
    public void init(byte[] x, byte[] y, byte[] a, byte[] b,
		     byte[] p, byte[][] bas, String type) throws ECException
    {
        delegate = FFFactory.create(type);
	delegate.setup(p, bas);
    }

    /**
     * Creates a copy of this object. The new object will have the
     * same parameters, i.e. will be initialized to the same curve.
     * @return the new <code>ECA</code> object.
     * @see #fromPoint(byte[],byte[])
     */
    public abstract ECA duplicate(); 

    /**
     * Sets the point of this object from affine coordinates.
     * @param px the x coordinate of the point, in normal form.
     * @param py the y coordinate of the point, in normal form.
     * @return a reference to this object to facilitate nested calls.
     * @see #getX()
     * @see #getY()
     * @see #init(byte[],byte[],byte[],byte[],byte[],byte[][],String)
     */
    public abstract ECA fromPoint(byte[] px, byte[] py);
    
    /**
     * Adds another <code>ECA</code> object (usually point) to
     * <CODE>this</CODE> point.
     * @param what the other operand e.g. another point.
     * @return the result that need not be a new instance.
     * @see #subtract(ECA)
     */
    public abstract ECA add(ECA what);
    
    /**
     * Subtracts another object (usually point) from <CODE>this</CODE> point.
     * @param what the other operand e.g. another point.
     * @return the result that need not be a new instance.
     * @see #add(ECA)
     */
    public abstract ECA subtract(ECA what);
    
    /**
     * Negates <code>this</code> point.
     * @return the result that need not be a new instance.
     */
    public abstract ECA negate();
    
    /**
     * Multiplies the object up to the number of times defined in the
     * parameter.
     * @param exc the number to use as the multiplier.
     * @return the result that need not be a new instance.
     */
    public abstract ECA multiply(BigInteger exc);
    
    /**
     * Performs the type of computation asked for by <CODE>
     * [this]m + [rhs]n
     * </CODE> 
     * like for example <CODE>A+[ac]B</CODE> or <CODE>[d1]G+[d2]Q</CODE>.
     * @param exc1 the multiplier for the first operand.
     * @param rhs the second operand
     * @param exc2 the multiplier for the second operand
     * @return the result that need not be a new instance.
     */ 
    public abstract ECA multiplyAdd(BigInteger exc1, ECA rhs, BigInteger exc2);
    
    /**
     * Doubles the point.
     * @return the result that need not be a new instance.
     * @see #add(ECA)
     */
    public abstract ECA doublePoint();
    
    /**
     * Inverts the point.
     * @return the result that need not be a new instance.
     */
    public abstract ECA invert();

    /**
     * Returns the <I>x</I> coordinate of the point as affine coordinate.
     * @return the <I>x</I> coordinate of the point.
     * @see #getY()
     */
    public abstract FF getX();

    /**
     * Returns the <I>y</I> coordinate of the point as affine coordinate.
     * @return the <I>y</I> coordinate of the point.
     * @see #getX()
     */
    public abstract FF getY();
 
    private void writeObject(ObjectOutputStream out) throws IOException {

       out.writeObject(delegate);
    }
    
    private void readObject(ObjectInputStream in) 
       throws IOException, ClassNotFoundException {
       delegate = (FFFactory) in.readObject();
    }

}
