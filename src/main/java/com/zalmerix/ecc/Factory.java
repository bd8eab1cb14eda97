package com.zalmerix.ecc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public abstract class Factory
    implements java.io.Serializable
{
   private static final long serialVersionUID = 8963839014009877995L;

    /**
     * The currently selected implementation.
     */
    protected Object impl;

    /**
     * Implementation class names from the repository.
     */
    private Vector implNames;

    /**
     * Implementations instantiated so far.
     */
    private Vector implCache = new Vector();

    /**
     * Index of the next class name to try.
     */
    private int nameIndex = -1;

    protected byte[] fieldParam;

    protected byte[][] basis;

    protected Factory(String implName) 
	throws NoSuchECTypeException
    {
	implNames = Repository.lookupImplNames(implName);
	nameIndex = 0;
    }

    /**
     * Initializes the current implementation with the stored parameters.
     */
    protected abstract void initImpl() throws ECException;

    /**
     * Tries the cached implementations first, then loads the remaining
     * named ones in order until one accepts the parameters.
     */
    protected final void selectImpl() throws ECException
    {
	Enumeration e;

	e = implCache.elements();
	while (e.hasMoreElements()) {
	    try {
		impl = e.nextElement();
		initImpl();
		break;
	    }
	    catch (ECException err) {
		impl = null;
	    }
	}

	if (impl == null) {
	    while (nameIndex < implNames.size()) {
		try {
		    impl = Class.forName((String)implNames.elementAt(nameIndex)).newInstance();
		    implCache.addElement(impl);
		    initImpl();
		    break;
		}
		catch (ECException err) {
		    impl = null;
		} 
		catch (Exception oe) {
		    impl = null;
		}
		++nameIndex;
	    }
	}


	if (impl == null) {
	    throw new ECException("cannot handle parameters.");
	}
    }
 
     private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(implNames);
        out.writeObject(implCache);
        out.writeObject(new Integer(nameIndex));
        out.writeObject(impl);
        out.writeObject(fieldParam);
        out.writeObject(basis);
    }
     
    private void readObject(ObjectInputStream in) 
       throws IOException, ClassNotFoundException {
       implNames = (Vector) in.readObject();
       implCache = (Vector) in.readObject();
       nameIndex = ((Integer) in.readObject()).intValue();
       impl = in.readObject();
       fieldParam = (byte[]) in.readObject();
       basis = (byte[][]) in.readObject();
    }
    
}
