package com.zalmerix.ecc.util;

import com.zalmerix.ecc.jcae.IdentityTranslator;
import com.zalmerix.ecc.jcae.Translator;

import java.lang.reflect.Method;

/**
* Retrieves the JDK version.
*/
public class JDKVersion
{
	private static String javaSpecVersion = System.getProperty("java.specification.version");
    private static String jdk13CompatibilityProperty = "YES";
	
	private static Translator identityTranslator = new IdentityTranslator();
	private static transient Translator jdk15Translator = null;

	/**
	* @return the value of the JVM property java.specification.version
	*/
	public static String getVersion()
	{
		return javaSpecVersion;
	}
	
	/**
	* @return An appropriate Translator instance for this version of the JDK.
	* @throws IllegalArgumentException Thrown if the JDK requires special support.
	*/
	public static Translator getTranslator() throws IllegalArgumentException
	{
		
        jdk13CompatibilityProperty = System.getProperty("JDK_1_3_Compatibility");
		double version = 1.4;
		try
		{
			version = Double.parseDouble(javaSpecVersion);
		}
		catch (NumberFormatException e)
		{
			//do nothing; just use the default value
		}
		
		//JDKs before 1.5, or JDK 1.3 compatibility mode, use the
		//identity translator
		if (version < 1.5 || (jdk13CompatibilityProperty != null && jdk13CompatibilityProperty.equalsIgnoreCase("yes")))
			return identityTranslator;
		
		if (jdk15Translator == null)
		{
			try
			{
				Class c = Class.forName("com.zalmerix.ecc.jcae.jdk1_5.JDK1_5Translator");
				Method m = c.getMethod("getInstance");
				jdk15Translator = (Translator)m.invoke(null);
			}
            catch (Exception e)
			{
                e.printStackTrace();
				throw new IllegalArgumentException(e.getMessage());
			}
            
		}
		return jdk15Translator;
	}
}
