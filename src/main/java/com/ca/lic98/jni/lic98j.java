/*
 * Wraps a native licensing library through JNI. A static initializer loads and initializes the
 * library when the class is first used. Each public method forwards its arguments to one native
 * call and returns the native integer code unchanged. Results are compared with LIC_AOK only to
 * choose a debug message, and that message prints only when bDebug is true. Native failures
 * surface as lic98jException; if no copy of the library could be loaded, the native calls fail
 * with UnsatisfiedLinkError instead.
 */
package com.ca.lic98.jni;

import java.util.Date;
import java.util.StringTokenizer;

public class lic98j
{
    private static native void   _initialize ();
    /**
     * Instance native methods like this one run with this object as the receiver, unlike the
     * static natives, which receive only the class.
     */
    private native int    JNICheckFB (String feature, int version, int flags) throws lic98jException;
    private static native int    JNICheck (String feature, int version, int flags) throws lic98jException;/* static method, look out, no pointer initialized!!! */
    private static native String JNIGetString (int level) throws lic98jException;/* static method, look out, no pointer initialized!!! */
    private static native int    JNIGetVersion () throws lic98jException;/* static method, look out, no pointer initialized!!! */
    private native int    JNIGetIdent () throws lic98jException;
    private native int    JNIGetLicenseQuery (String feature, int query) throws lic98jException;
    private static native int    JNILogUsage (String feature, int count_usage) throws lic98jException;/* static method, look out, no pointer initialized!!! */
    private static native int    JNILogInt (String name, int value) throws lic98jException;/* static method, look out, no pointer initialized!!! */
    private static native int    JNIRelease (String feature) throws lic98jException;/* static method, look out, no pointer initialized!!! */


    /**
     * Public fields with no setter here; Check, CheckFB, GetIdent and GetLicenseQuery print them
     * in their debug output after a native call returns LIC_AOK.
     */
    public String User;
    public String Organization;
    public String Site;
    public String Ident;
    public int Query;


    /**
     * Treats value as seconds since the epoch: multiplying by 1000 gives the milliseconds that
     * Date expects, so a value of 60 prints as one minute past the epoch, next to the raw value in
     * hex (3c).
     */
    private static void date_query_out (long value, String output_prologue)
    {
        Date the_date = new Date (value * 1000);
        System.out.println ("GetLicenseQuery SUCCESS:\n\t" + output_prologue + "(" +
                            Long.toHexString(value) + "): " + the_date + "\n");
    }


    /**
     * Gates all debug printing in this class; it starts false.
     */
    private static boolean bDebug = false;

    /**
     * Result codes from the native calls; the public methods compare results only with LIC_AOK
     * (7300) and pass every code back to the caller untouched.
     */
    public static final int LIC_AOK = 7300;
    public static final int LIC_NO_LICENSE = 7302;
    public static final int LIC_WG_COUNT = 7303;
    public static final int LIC_EXPIRED = 7304;
    public static final int LIC_WILL_EXPIRE = 7305;
    public static final int LIC_DLL_EXPIRED = 7306;
    public static final int LIC_CANT_OPEN = 7309;
    public static final int LIC_CORR_FILE = 7311;
    public static final int LIC_CANT_READ = 7312;
    public static final int LIC_MAC_SERIAL = 7315;
    public static final int LIC_MACHINETYPE = 7316;
    public static final int LIC_TERMINATE = 7317;
    public static final int LIC_EE_COUNT = 7318;
    public static final int LIC_UPG_AOK = 7319;
    public static final int LIC_UPG_NAOK = 7320;
    public static final int LIC_REG_LATER = 7321;
    public static final int LIC_INTERNAL_ERROR = 7399;


/**
 * Runs when the class is loaded.
 * This will attempt to load the lic98j library
 * and call the _initialize method.
 * A failure to load is not raised as an exception;
 * it is only printed.
 */
    static {
        try {
            System.loadLibrary ("lic98j");
            _initialize ();
        } catch (UnsatisfiedLinkError e) {
            /* if library load fails, try to go through the library path and try to
               manually load it */

            StringTokenizer TryLoad = null;
            // The separator is chosen from the lower-cased OS name: a name starting with "win"
            // splits java.library.path on ";", and any other name, such as Linux, splits on ":".
            if (System.getProperty ("os.name").toLowerCase().startsWith ("win") == true)
            {
            	TryLoad = new StringTokenizer (System.getProperty ("java.library.path"), ";");
            }
            else
            {
            	TryLoad = new StringTokenizer (System.getProperty ("java.library.path"), ":");
            }
            boolean bDone = false;
            // Stops at the first directory where both the load and _initialize succeed; an
            // UnsatisfiedLinkError from either, including a missing file, is swallowed and the
            // next directory is tried.
            while (TryLoad.hasMoreTokens() && bDone == false)
            {
                String sTryLibDir = TryLoad.nextToken();
                // Appends a separator so an entry like "/opt/lib" becomes "/opt/lib/" before the
                // file name is joined to it.
                if (sTryLibDir.endsWith ("/") == false)
                {
                	sTryLibDir += "/" ;
                }
                try
                {
                	// mapLibraryName adds the platform's prefix and suffix, for example
                	// liblic98j.so on Linux or lic98j.dll on Windows, because System.load needs a
                	// full file path rather than a bare library name.
                	System.load (sTryLibDir + System.mapLibraryName("lic98j"));
                    _initialize ();
                    bDone = true;
                } catch (UnsatisfiedLinkError ex) {}
            }
            /* If we did not load the native library,
               print out some feedback */
            if (bDone == false)
            {
                // Only the first failure, from loadLibrary, is printed; errors from the
                // per-directory attempts are discarded, and the class still finishes loading, so
                // later native calls fail.
                System.out.println (e);
            }
        }
    }

    public static final int LIC_ERR_APP    = 0;
    public static final int LIC_ERR_LIC    = 1;

    /**
     * Query codes; none of the methods here refers to them by name.
     */
    public static final int LIC_CHECK = 500;            /* check to see if we should be running */
    public static final int LIC_EXPIRES = 501;          /* when we expire */
    public static final int LIC_USER_COUNT = 502;       /* how many users are allowed */
    public static final int LIC_INSTALL_DATE = 503;     /* when did we install */
    public static final int LIC_COMP_INT = 504;
    public static final int LIC_LAST_CHECK = 505;       /* the last time we checked the license(s) */
    public static final int LIC_LAST_ERROR = 506;       /* the last license error */
    public static final int LIC_LAST_WARN = 507;        /* the last license warning */

    /**
     * Delegates to the static native JNICheck, passing major as its version and minor as its flags
     * argument; a lic98jException thrown natively propagates to the caller unchanged.
     */
    public int Check (String pattern, int major, int minor) throws lic98jException
    {
        int result;
        result = lic98j.JNICheck (pattern, major, minor);
        if (bDebug == true)
        {
	        if (result == lic98j.LIC_AOK)
    	    {
	            System.out.println ("lic98j.java:  JNICheck SUCCESS:\n" +
    	                                "\tUser='" + User + "';\n" +
        	                        "\tOrganization='" + Organization + "';\n" +
            	                    "\tSite='" + Site + "';\n" +
                    	            "\tIdent='" + Ident + "'\n");
	        }
    	    else
        	{
            	System.out.println ("lic98j.java:  JNICheck FAILED:  RC=" + result + "\n");
	        }
        }
        return result;
    }

    /**
     * Passes item as the native level argument and returns the native string directly; the debug
     * line prints it even when it is null.
     */
    public String GetString (int item) throws lic98jException
    {
        String result;
        result = lic98j.JNIGetString (item);
        if (bDebug == true)
        {
	        System.out.println ("lic98j.java:  JNIGetString Returned:  " + result + "\n");
        }
        return result;
    }

    /**
     * Calls a static native, so the state of this instance plays no part in the result.
     */
    public int GetVersion () throws lic98jException
    {
        int result;
        result = lic98j.JNIGetVersion ();
        if (bDebug == true)
        {
            System.out.println ("lic98j.java:  JNIGetVersion Returned:  " + result + "\n");
        }
        return result;
    }

    /**
     * Same pattern as Check, but through the instance native JNICheckFB, so this object is
     * available to the native side.
     */
    public int CheckFB (String pattern, int major, int minor) throws lic98jException
    {
        int result;
        result = JNICheckFB (pattern, major, minor);
        if (bDebug == true)
        {
	        if (result == lic98j.LIC_AOK)
	        {
	            System.out.println ("lic98j.java:  JNICheckFB SUCCESS:\n" +
	                                "\tUser='" + User + "';\n" +
	                                "\tOrganization='" + Organization + "';\n" +
	                                "\tSite='" + Site + "';\n" +
	                                "\tIdent='" + Ident + "'\n");
	        }
	        else
	        {
	            System.out.println ("lic98j.java:  JNICheckFB FAILED:  RC=" + result + "\n");
	        }
        }
        return result;
    }

    /**
     * Takes no feature name; the native instance call alone decides the result.
     */
    public int GetIdent () throws lic98jException
    {
        int result;
        result = JNIGetIdent ();
        if (bDebug == true)
        {
	        if (result == lic98j.LIC_AOK)
    	    {
	            System.out.println ("lic98j.java:  JNIGetIdent SUCCESS:\n" +
    	                                "\tUser='" + User + "';\n" +
        	                        "\tOrganization='" + Organization + "';\n" +
            	                    "\tSite='" + Site + "';\n" +
                	                "\tIdent='" + Ident + "'\n");
	        }
    	    else
        	{
            	    System.out.println ("lic98j.java:  JNIGetIdent FAILED:  RC=" + result + "\n");
	        }
        }
        return result;
    }

    /**
     * Forwards pattern as the feature name and query as the query code; the debug success message
     * prints the identity fields, not any queried value.
     */
    public int GetLicenseQuery (String pattern, int query) throws lic98jException
    {
        int result;
        result = JNIGetLicenseQuery (pattern, query);
        if (bDebug == true)
        {
	    if (result == lic98j.LIC_AOK)
	    {
	            System.out.println ("lic98j.java:  JNIGetLicenseQuery SUCCESS:\n" +
	                                "\tUser='" + User + "';\n" +
	                                "\tOrganization='" + Organization + "';\n" +
	                                "\tSite='" + Site + "';\n" +
	                                "\tIdent='" + Ident + "'\n");
	    }
	    else
	    {
	            System.out.println ("lic98j.java:  JNIGetLicenseQuery FAILED:  RC=" + result + "\n");
	    }
        }
        return result;
    }

    /**
     * count is passed as the native count_usage argument; only the return code comes back.
     */
    public int LogUsage (String service_code, int count) throws lic98jException
    {
        int result;
        result = lic98j.JNILogUsage (service_code, count);
        if (bDebug == true)
        {
            if (result == lic98j.LIC_AOK)
            {
                System.out.println ("lic98j.java:  JNILogUsage SUCCESS:\n");
            }
            else
            {
                System.out.println ("lic98j.java:  JNILogUsage FAILED:  RC=" + result + "\n");
            }
        }
        return result;
    }

    /**
     * user_code is passed as the native name argument and count as its value.
     */
    public int LogInt (String user_code, int count) throws lic98jException
    {
        int result;
        result = lic98j.JNILogInt (user_code, count);
        if (bDebug == true)
        {
            if (result == lic98j.LIC_AOK)
            {
                System.out.println ("lic98j.java:  JNILogInt SUCCESS:\n");
            }
            else
            {
                System.out.println ("lic98j.java:  JNILogInt FAILED:  RC=" + result + "\n");
            }
        }
        return result;
    }

    /**
     * Static native release of the named feature; the debug output reports only the return code.
     */
    public int Release (String service_code) throws lic98jException
    {
        int result;
        result = lic98j.JNIRelease (service_code);
        if (bDebug == true)
        {
            if (result == lic98j.LIC_AOK)
            {
                System.out.println ("lic98j.java:  JNIRelease SUCCESS:\n");
            }
            else
            {
                System.out.println ("lic98j.java:  JNIRelease FAILED:  RC=" + result + "\n");
            }
        }
        return result;
    }

    /**
     * Logs only when debugging, then defers to Object.finalize; it releases no native resources
     * itself.
     */
    protected void finalize () throws Throwable
    {
        if (bDebug == true)
                System.out.println ("in finalize()");
        super.finalize();
    }
    /**
     * Prints a debug line when bDebug is true and does nothing else.
     */
    private void classFinalize() throws Throwable
    {
        if (bDebug == true)
        {
		System.out.println ("in classFinalize()");
	}
    }

    public static void main (String args[])
    {
        // Prints the version reported by the library; a lic98jException is caught and ignored, so
        // the program then ends with no output, while an UnsatisfiedLinkError is not caught.
        try {
            lic98j cLic = new lic98j ();
            System.out.println ("CA License Version=" + cLic.GetVersion () + "\n");
        } catch (lic98jException e)
        {
        }
    }
}
