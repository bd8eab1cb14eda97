package com.zalmerix.ecc;

public final class FFFactory
    extends Factory 
    implements java.io.Serializable
{
   private static final long serialVersionUID = -6334849557548282185L;
   
   /**
     * Static creator for all derived fields. The supplied
     * name must be the type of finite field that is used by the
     * resulting subclass of <code>FF</code>, e.g. <CODE>FP</CODE>.
     * @param clazz the field type, e.g. <CODE>FP</CODE>.
     * @return a new factory for the given type.
     * @exception NoSuchECTypeException if the factory could not be
     * 		instantiated.
     */
    public static final FFFactory create(String clazz) 
	throws NoSuchECTypeException
    {
	return new FFFactory(clazz);
    }

    /**
     * Creates a new factory. The Eccpresso prefix <CODE>FF.</CODE> will
     * automatically be prepended to the supplied type.
     * @param clazz the field type, e.g. <CODE>FP</CODE>.
     * @exception NoSuchECTypeException if the factory could not be
     * 		instantiated.
     */
    protected FFFactory(String clazz) throws NoSuchECTypeException
    {
	super("FF." + clazz);
    }
   
    /**
     * This method initializes the objects for screening. The
     * semantic of the parameters depends on the screened
     * implementation.
     *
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
    public final void setup(byte[] p,
    			    byte[][] bas) throws ECException
    {
        fieldParam = p;
        basis = bas;

        selectImpl();
	fieldParam = null;
 	basis = null;
    }

    /**
     * Passes the stored parameters to the current implementation.
     */
    protected void initImpl() throws ECException
    {
        ((FF)impl).setParams(fieldParam, basis);
    }

    /**
     * Returns a new instance of the selected field class initialized
     * to the value specified.
     * @param asServed the data to initialize the new instance with.
     * @return a new instance.
     */
    public final FF fromBytes(byte[] asServed)
    {
        if (impl == null) {
            throw new IllegalStateException("factory not initialized.");
        }
        else {
            return ((FF)impl).fromBytes(asServed);
        }
    }
    
    /**
     * Determines the validity of a (generic) field element using the
     * selected field class.
     * @return a boolean value.
     */
    public final boolean isValid(byte[] asServed)
    {
        if (impl == null) {
            throw new IllegalStateException("factory not initialized.");
        }
        else {
            return ((FF)impl).isValid(asServed);
        }
    }  
}
