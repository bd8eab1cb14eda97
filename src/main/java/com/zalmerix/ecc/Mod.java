package com.zalmerix.ecc;

/**
 * This abstract class defines the basic concept of a <I>modulo
 * ring</I> represented by its subclasses.
 *
 */
public abstract class Mod
{
    /**
     * Sets the parameters, that define the ring arithmetic.
     * @param p parameters for the arithmetic; e.g. the modulus.
     * @exception UnsupportedModException if at least one of the parameters is
     *            illegal in some respect.
     */
    public abstract void setParams(byte[] p) throws UnsupportedModException;
	
}
