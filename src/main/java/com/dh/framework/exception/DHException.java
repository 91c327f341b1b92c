package com.dh.framework.exception;

import com.dh.logsdk.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Wraps a caught exception so that it can be logged in one call.
 */
public class DHException extends Exception {
    public DHException() {
        super();
    }

    public DHException(Throwable cause) {
        super(cause);
    }

    public void log() {
        StringWriter writer = new StringWriter();
        Throwable shown = getCause() != null ? getCause() : this;
        shown.printStackTrace(new PrintWriter(writer));
        Log.e(writer.toString());
    }
}
