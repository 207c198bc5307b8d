/*
 * Carries a report failure as a ReportResultContainer, rebuilding the exception from plain
 * messages and using an error code to flag whether the cause was a user abort.
 */
package com.calnolio.sarah.shared.container.report;

import com.calnolio.lisa.util.interrupt.UserAbortedException;

/**
 * Generischer ReportResultContainer falls eine Exception geworfen wird.
 *
 */
public class ExceptionReportResultContainer implements ReportResultContainer {
	private Exception exception;
	public static int NO_CODE = -1;
	public static int USER_ABORT_EXCEPTION = 1000;

	private int errorcode;

	/**
	 * Only messages survive, so the original exception types are not kept. Without a cause,
	 * causeEx stays null and errorcode keeps the int default 0, which differs from NO_CODE (-1).
	 */
	public ExceptionReportResultContainer(final Exception ex) {

		Exception causeEx = null;

		if (ex.getCause() != null) {
			causeEx = new Exception(ex.getCause().getMessage());
			if (ex.getCause() instanceof UserAbortedException) {
				errorcode = USER_ABORT_EXCEPTION;
			} else {
				errorcode = NO_CODE;
			}
		}
		exception = new Exception(ex.getMessage(), causeEx);
	}

	public Exception getException() {
		return exception;
	}

	public int getErrorcode() {
		return errorcode;
	}
}
