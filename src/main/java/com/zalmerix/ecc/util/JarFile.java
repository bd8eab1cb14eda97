package com.zalmerix.ecc.util;

/**
* Get the JAR file of a class.
*/
public class JarFile
{
	/**
	* Get the JAR file of the specified class.
	* @return The path of the JAR for <code>className</code>.
	* @throws ClassNotFoundException Thrown if <code>className</code> cannot be found.
	*/
	public static String getJarFile(String className) throws ClassNotFoundException
    {
        java.security.CodeSource source = Class.forName(className).getProtectionDomain().
            getCodeSource();
        return source == null ? null : source.getLocation().getFile();
    }

	/**
	* @return The path of the JAR for the class of the specified object.
	*/
	public static String getJarFile(Object o) throws ClassNotFoundException
    {
        return getJarFile(o.getClass().getName());
    }
}
