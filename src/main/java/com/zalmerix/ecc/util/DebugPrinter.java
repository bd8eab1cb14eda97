/*
 * Prints before-and-after values: the Old methods print the message and then an 'Old:' line, the
 * New methods print only a 'New:' line, hex goes through Conversion.OS2Hex, and printError writes
 * to standard error.
 */
package com.zalmerix.ecc.util;

/*
 * Prints old and new values for debugging.
 */
public class DebugPrinter
{
	public static void printOldHex(String message, byte[] oldBytes)
	{
		System.out.println(message);
		System.out.println("Old: "+Conversion.OS2Hex(oldBytes,2));
	}
	public static void printNewHex(byte[] newBytes)
	{
		System.out.println("New: "+Conversion.OS2Hex(newBytes,2));
	}
	public static void printOldText(String message, String oldText)
	{
		System.out.println(message);
		System.out.println("Old: "+oldText);
	}
	public static void printNewText(String newText)
	{
		System.out.println("New: "+newText);
	}
	public static void printError(String message)
	{
		System.err.println(message);
	}
}
