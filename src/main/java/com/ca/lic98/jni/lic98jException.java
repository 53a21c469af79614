/*
 * Exception carrying a native license error code, which toString shows.
 */
package com.ca.lic98.jni;

public class lic98jException extends Exception
{
	private int detail;

	public String toString ()
	{
		return "lic98jException[" + detail + "]";
	}

	lic98jException (int Err)
	{
		detail = Err;
	}

}
