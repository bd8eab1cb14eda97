package com.zalmerix.ecc;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *  Represents screened constructor for elliptic curves.
 *
 */
public final class ECFactory
    extends com.zalmerix.ecc.Factory
    implements java.io.Serializable
{
    private static final long serialVersionUID = -416500182011768750L;
   
   /**
     * Static creator for all derived curves. The supplied
     * name must be the type of finite field that is used by the
     * resulting subclass of <code>ECA</code>, e.g. <CODE>FP</CODE>.
     * @param type the curve type, e.g. <CODE>FP</CODE>.
     * @return a new factory for the given type.
     * @exception NoSuchECTypeException if the factory could not be
     * 		instantiated.
     */
    public static final ECFactory create(String type) 
	throws NoSuchECTypeException
    {
	return new ECFactory(type);
    }
    
    /**
     * Creates and initializes a factory from curve parameters.
     * @param p an <code>ECParams</code> instance.
     */
    public static final ECFactory fromParams(ECParams p) 
	throws NoSuchECTypeException, ECException
    {
	if (p == null) {
	    throw new java.lang.NullPointerException("param cannot be null");
	}
	
	ECFactory ec;
        int size;
	int i;

	if (p instanceof FpParams) {
	    ec = create("FP");
	    ec.fieldParam = ((FpParams)p).getPrime();
	} else if (p instanceof F2mParams) {
	    ec = create("F2M");
	    size = p.getSize();
	    ec.fieldParam = new byte[] {(byte)(size>>>24),(byte)(size>>>16),
					(byte)(size>>>8),(byte)size};
	    
	    int[] bas = ((F2mParams)p).getBasis();
	    if (bas != null) {
		ec.basis = new byte[bas.length][];
		for (i = 0; i < bas.length; i++) {
		    size = bas[i];
		    ec.basis[i] = new byte[] {(byte)(size>>>24),(byte)(size>>>16),
					      (byte)(size>>>8),(byte)size};
		}
	    }
	} else {
	    throw new NoSuchECTypeException("unknown ec type.");
	}

	ec.coefA = p.getA();
	ec.coefB = p.getB();
	ec.pointX = p.getPoint().getX();
	ec.pointY = p.getPoint().getY();

	ec.init(ec.pointX, ec.pointY, ec.coefA, ec.coefB,
		ec.fieldParam, ec.basis);
	
	return ec;
    }

    /**
     * The curve type passed on to the implementation.
     */
    private String curveType;

    private byte[] pointX;
    private byte[] pointY;
    private byte[] coefA;
    private byte[] coefB;


    /**
     * Creates a new factory. The Eccpresso prefix <CODE>ECA.</CODE> will
     * automatically be prepended to the supplied type.
     * @param type the curve type, e.g. <CODE>FP</CODE>.
     * @exception NoSuchECTypeException if the factory could not be
     * 		instantiated.
     */
    protected ECFactory(String type) 
	throws NoSuchECTypeException
    {
	super("ECA." + type);
	this.curveType = type;
    }

    /**
     * This method initializes the objects for screening. The
     * semantic of the parameters depends on the screened
     * implementation, e.g. an implementation for an elliptic curve in
     * <I>GF(2^m)</I> may use an irreducible polynomial to specify the
     * arithmetic of the base field, any number of bits set, . . .
     *
     * @param px the x coordinate of the point.
     * @param py the y coordinate of the point.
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
     * @exception ECException if no implementation can handle the
     *            parameters.
     */
    public final void init(byte[] px, byte[] py, byte[] a, byte[] b,
    			   byte[] p,
    	   		   byte[][] bas) throws ECException
    {
        pointX = px;
        pointY = py;
        coefA = a;
        coefB = b;
        fieldParam = p;
        basis = bas;

        selectImpl();
	pointX = pointY = coefA = coefB = fieldParam = null;
 	basis = null;
    }

    /**
     * Passes the stored parameters to the current implementation.
     */
    protected void initImpl() throws ECException
    {
        ((ECA)impl).init(pointX, pointY,
			 coefA, coefB, fieldParam, 
			 basis, curveType);
    }

    /**
     * Returns a copy of the selected curve implementation.
     */
    public ECA newCurve()
    {
        if (impl == null) {
            throw new IllegalStateException("not initialized.");
        }
        else {
            return ((ECA)impl).duplicate();
        }
    }

    /**
     * Returns a point on the selected curve from affine coordinates.
     */
    public ECA fromPoint(byte[] px, byte[] py)
    {
        if (impl == null) {
            throw new IllegalStateException("factory not initialized.");
	}
	else if (px == null || py == null) {
	    throw new IllegalArgumentException("params cannot be null.");
	}
	else {
	    return ((ECA)impl).fromPoint(px, py);
        }
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {

       out.writeObject(curveType);
       out.writeObject(pointX);
       out.writeObject(pointY);
       out.writeObject(coefA);
       out.writeObject(coefB);
    }
    
    private void readObject(ObjectInputStream in) 
       throws IOException, ClassNotFoundException {
       curveType = (String) in.readObject();
       pointX = (byte[]) in.readObject();
       pointY = (byte[]) in.readObject();
       coefA = (byte[]) in.readObject();
       coefB = (byte[]) in.readObject();
    }
 
}
