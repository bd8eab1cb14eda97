/*
 * Turns a type key such as FF.FP into an ordered list of implementation class names taken from the
 * provider Properties returned by CryptoManager. lookupImplNames reads the numbered entries under
 * key.EXACT, key.SPECIFIC and key.GENERAL from every provider that sets eccpresso.provider. It
 * then joins the three groups so that every EXACT name precedes every SPECIFIC name, which
 * precedes every GENERAL name. Factory tries the names in this order.
 */
package com.zalmerix.ecc;

import com.zalmerix.ecc.system.CryptoManager;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public final class Repository
{
    private Repository()
    {
    }

    /**
     * Collects the values of basis.1, basis.2, ... up to the first
     * missing key.
     */
    private static Vector readNumbered(Properties prop,
				       String basis)
    {
	Vector result = new Vector();
	String t;
	Properties p = prop;
	boolean found = true;
	int counter = 1;

	while (found) {
	    // Numbering starts at 1 and stops at the first gap: with basis.1 and basis.3 set, only
	    // basis.1 is returned.
	    if ( (t = p.getProperty(basis + "." + counter++)) != null) {
		result.addElement(t);
	    }
	    else {
		found = false;
	    }
	}
	return result;
    } 


    /**
     * Collects the implementation class names for the given basis from
     * all eccpresso providers, EXACT entries first, then SPECIFIC,
     * then GENERAL.
     */
    public static Vector lookupImplNames(String basis) 
	throws NoSuchECTypeException
    {
	Vector v1;
	Enumeration e1;

	Vector result = new Vector();
	Properties p;
	Properties[] prop;
	String[] id;
	Vector[] names;
	int i;
	int j;
	boolean found;

	prop = CryptoManager.getProviders();

	if (prop.length == 0) {
	    throw new NoSuchECTypeException("no eccpresso provider installed.");
	}
	
	id = new String[] {
	    basis + ".EXACT",
	    basis + ".SPECIFIC",
	    basis + ".GENERAL" };

	names = new Vector[] { new Vector(), new Vector(), new Vector() };

	found = false;
	for (i = 0; i < prop.length; i++) {
	    p = prop[i];

	    if (p.getProperty("eccpresso.provider") != null) {
		found = true;
		// names[j] grows across providers, so provider order is kept within each group.
		for (j = 0; j < id.length; j++) {
		    v1 = readNumbered(p, id[j]);
		    
		    e1 = v1.elements();
		    
		    while (e1.hasMoreElements()) {
			names[j].addElement(e1.nextElement());
		    }
		}
	    }
	}

	if (found == false) {
	    throw new NoSuchECTypeException("no eccpresso provider installed");
	}

	for (i = 0; i < names.length; i++) {
	    e1 = names[i].elements();
	    while (e1.hasMoreElements()) {  
		result.addElement(e1.nextElement());
	    }
	}

	// Reached when providers exist but none lists the key.
	if (result.size() == 0) {
	    throw new NoSuchECTypeException(basis + " cannot be found.");
	}

	return result;
    }

}
