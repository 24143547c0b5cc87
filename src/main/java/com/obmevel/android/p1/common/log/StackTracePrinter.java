/*
 * Captures printStackTrace output into a string through a StringWriter; the flush puts all
 * buffered text into the writer before it is read.
 */
package com.obmevel.android.p1.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The printStackTrace text of a throwable; "" for null.
 */
public class StackTracePrinter {

    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
