/*
 * Selects a modulo-ring implementation through Factory.selectImpl, handing Mod.setParams only
 * fieldParam; basis is never forwarded.
 */
package com.zalmerix.ecc;

public final class ModFactory
    extends Factory
    implements java.io.Serializable
{
    private static final long serialVersionUID = 563873841052246872L;

    protected ModFactory(String implName)
	throws NoSuchECTypeException
    {
	super(implName);
    }
   
    protected void initImpl() throws ECException
    {
        ((Mod)impl).setParams(fieldParam);
    }
}
