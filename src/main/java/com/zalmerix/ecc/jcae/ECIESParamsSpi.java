/*
 * Holds an ECIES parameter set for the JCA AlgorithmParameters API and supports zeroizing it. A
 * copy of the set is stored only through engineInit with an ECIESParameterSpec.
 * engineGetParameterSpec hands back a copy when the requested class is SharedInfoParameterSpec or a
 * subclass. Every encoding path throws IOException. zeroize clears the stored spec and drops the reference, and engineInit
 * clears the zeroized flag again. finalize zeroizes the object if nothing else already did, so a
 * spec that was set is cleared before the object is collected.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.spec.ECIESParameterSpec;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class implements the algorithm parameters for the
 * Elliptic Curve Integrated Encryption Scheme (ECIES).
 */
public class ECIESParamsSpi extends AlgorithmParametersSpi implements Zeroizeable
{
    /**
     * Create an ECIESParamsSpi object.
     */
    public ECIESParamsSpi()
    {
    }

    /**
     * This algorithm parameter representation cannot be reused.
     * <p>Transforms must provide objects as parameters to operations
     * that require parameter initialization. Parameters must be
     * configured prior to every operation.
     *
     * @return false
     */
    public boolean canReuse()
    {
        // Returning false tells callers that a configured instance is not to be used for another
        // operation, so each operation needs fresh parameters.
        return false;
    }

    /**
     * Throws an IOException.
     *
     * @throws IOException throw always
     */
    protected byte[] engineGetEncoded() throws IOException
    {
        throw new IOException("Encoding not supported");
    }

    /**
     * Throws an IOException.
     *
     * @param format  ignored.
     * @throws IOException throw always
     */
    protected byte[] engineGetEncoded(String format) throws IOException
    {
        throw new IOException("Encoding not supported");
    }

    /**
     * Set by engineInit; it is null before the first init and after zeroize.
     */
    private ECIESParameterSpec parameterSpec;
    /**
     * True only between zeroize and the next engineInit; it starts false even though no spec is
     * held yet.
     */
    private boolean zeroized = false;

    /**
     * Return the ECIESParameterSpec that is stored by this object.
     *
     * @param paramSpec  parameter specification class; must be assignable to
     *        javax.security.spec.SharedInfoParameterSpec
     * @return the ECIESParameterSpec object
     * @exception InvalidParameterSpecException
     *                   if {@code paramSpec} is null or not assignable to
     *                   javax.security.spec.SharedInfoParameterSpec
     */
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
        throws InvalidParameterSpecException
    {
        // The target class is resolved by name once and cached in cachedClass. A null paramSpec,
        // or any class that is not SharedInfoParameterSpec or one of its subclasses, falls through
        // to the exception. A copy of the stored spec is returned, so zeroize leaves the caller's
        // alone; a caller gets null before init or after zeroize.
        if (paramSpec != null && (cachedClass == null ? (cachedClass = classForName("javax.security.spec.SharedInfoParameterSpec")) : cachedClass).isAssignableFrom(paramSpec)) {
            return parameterSpec == null ? null : ECIESCipherSpi.copyOf(parameterSpec);
        }
        throw new InvalidParameterSpecException(paramSpec+" not supported");
    }
    /**
     * Lazy cache for the class resolved in engineGetParameterSpec; it is filled on first use and
     * reused afterwards.
     */
    static Class cachedClass;

    /**
     * Initialize the ECIESParamsSpi.
     *
     * @param paramSpec The ECIESParameterSpec to use
     * @exception InvalidParameterSpecException if paramSpec
     *                is not ECIESParameterSpec
     */
    protected void engineInit(AlgorithmParameterSpec paramSpec)
        throws InvalidParameterSpecException
    {
        // The flag is cleared before the type check, so a rejected spec also leaves the object
        // marked not zeroized while the previous spec stays in place.
        zeroized = false;
        if (paramSpec instanceof ECIESParameterSpec)
        {
            parameterSpec = ECIESCipherSpi.copyOf((ECIESParameterSpec)paramSpec);
        } else
        {
            throw new InvalidParameterSpecException("Invalid: "+paramSpec);
        }
    }

    /**
     * Throws an IOException.
     *
     * @param encoded  ignored.
     * @param format  ignored.
     * @throws IOException throw always
     */
    protected void engineInit(byte[] encoded, String format)
        throws IOException
    {
        throw new IOException("Encoding not supported");
    }

    /**
     * Throws an IOException.
     *
     * @param encoded  ignored.
     * @throws IOException throw always
     */
    protected void engineInit(byte[] encoded) throws IOException
    {
        throw new IOException("Encoding not supported");
    }

    /**
     * Returns a formatted string describing the parameters.
     *
     * @return a formatted string describing the parameters.
     */
    protected String engineToString()
    {
        // Throws NullPointerException when called before engineInit or after zeroize, because
        // parameterSpec is then null.
        return parameterSpec.toString();
    }

    /**
     * Returns a zeroization state.
     * @return true if is zeroized.
     */
    public boolean isZeroized(){
        return zeroized;
    }
    
    /**
     * Returns a zeroization state.
     * @return true if is zeroized.
     */
    public boolean testZeroizationState() {
        // Reports the same flag as isZeroized.
        return zeroized;
    }   
    /**
     * Sets fields to zeros.
     * @exception com.zalmerix.ecc.fips.FIPSException
     */
    public void zeroize()
        throws FIPSException
    {
        // The null guard lets zeroize run before any init or more than once; the held spec is
        // zeroized itself before the reference is dropped.
        if (parameterSpec != null) {
            parameterSpec.zeroize();
        }
        parameterSpec = null;
        zeroized = true;
    }
    
    /**
      * Zeroize this object, calls finalize() of superclass.
      * @exception Throwable when overriding finalize().
      */
     protected void finalize() throws Throwable{
         super.finalize();
         // Skips the work if zeroize already ran, so explicit zeroization is not repeated at
         // collection.
         if(!isZeroized()){
             zeroize();
         }
     } 
     
     /**
      * Turns a missing class into the unchecked NoClassDefFoundError, so callers need not declare
      * ClassNotFoundException.
      */
     static Class classForName(String name) {
         try {
             return Class.forName(name);
         } catch (ClassNotFoundException e) {
             throw new NoClassDefFoundError(e.getMessage());
         }
     }
}
