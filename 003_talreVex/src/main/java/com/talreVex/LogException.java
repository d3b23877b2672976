/*
 * Checked exception with a message; the second constructor takes its stack trace from the
 * IOException but does not set it as the cause.
 */
package com.talreVex;

import java.io.IOException;

public class LogException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogException(String message) {
		super(message);
	}

	public LogException(String message, IOException ioe) {
		super(message);
		// Replaces this exception's own trace, so printed traces point to where the IOException
		// was thrown.
		setStackTrace(ioe.getStackTrace());
	}

}
