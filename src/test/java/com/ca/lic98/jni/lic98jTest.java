/*
 * JUnit tests of lic98j: main prints a fixed version line, every licence call is refused with
 * LIC_NO_LICENSE, a refused check leaves its error text, code and time open to query, and a null
 * application name throws lic98jException. Only the first test touches shared state, System.out,
 * and it puts it back.
 */
package com.ca.lic98.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class lic98jTest
{
    @Test
    public void mainPrintsVersion ()
    {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        // Autoflush makes the printed line reach the buffer, and trim drops its line separator.
        System.setOut (new PrintStream (out, true));
        try {
            lic98j.main (new String[0]);
        } finally {
            // Restoring in finally keeps later tests from writing into this buffer if main throws.
            System.setOut (saved);
        }
        assertEquals ("CA License Version=1", out.toString ().trim ());
    }

    @Test
    public void licenceCallsAreRefused () throws lic98jException
    {
        lic98j lic = new lic98j ();
        assertEquals (lic98j.LIC_NO_LICENSE, lic.Check ("EDITOR", 3, 1));
        assertEquals (lic98j.LIC_NO_LICENSE, lic.CheckFB ("EDITOR", 3, 1));
        assertEquals (lic98j.LIC_NO_LICENSE, lic.GetIdent ());
        assertEquals (lic98j.LIC_NO_LICENSE, lic.LogUsage ("EDITOR", 1));
        assertEquals (lic98j.LIC_NO_LICENSE, lic.LogInt ("USER", 1));
        assertEquals (lic98j.LIC_NO_LICENSE, lic.Release ("EDITOR"));
        assertNull (lic.User);
        assertNull (lic.Organization);
        assertNull (lic.Site);
        assertNull (lic.Ident);
    }

    @Test
    public void refusedCheckIsReported () throws lic98jException
    {
        lic98j lic = new lic98j ();
        // The bounds are whole seconds, so a last-check time of 1000 passes when before is 1000
        // and after is 1001.
        long before = System.currentTimeMillis () / 1000;
        lic.Check ("REPORTED", 3, 1);
        long after = System.currentTimeMillis () / 1000;
        assertEquals ("no licence for REPORTED", lic.GetString (lic98j.LIC_ERR_APP));
        assertEquals ("7302", lic.GetString (lic98j.LIC_ERR_LIC));
        // The answer lands in the Query field, so Query is read only after this call returns
        // LIC_AOK.
        assertEquals (lic98j.LIC_AOK, lic.GetLicenseQuery ("REPORTED", lic98j.LIC_LAST_ERROR));
        assertEquals (lic98j.LIC_NO_LICENSE, lic.Query);
        assertEquals (lic98j.LIC_AOK, lic.GetLicenseQuery ("REPORTED", lic98j.LIC_LAST_CHECK));
        assertTrue (lic.Query >= before && lic.Query <= after);
        // An expiry query for an unlicensed name fails outright.
        assertEquals (lic98j.LIC_NO_LICENSE, lic.GetLicenseQuery ("REPORTED", lic98j.LIC_EXPIRES));
    }

    @Test
    public void nativeErrorReachesCaller ()
    {
        try {
            // A null application name makes Check throw, not return a code.
            new lic98j ().Check (null, 1, 0);
            fail ("no lic98jException");
        } catch (lic98jException e) {
            assertEquals ("lic98jException[7399]", e.toString ());
        }
    }
}
