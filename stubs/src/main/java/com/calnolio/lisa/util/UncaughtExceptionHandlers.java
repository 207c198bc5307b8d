// Stand-in for the maker's library com.calnolio.lisa.util: handlers for exceptions no code caught: the default one logs, the OOM one also ends the process on OutOfMemoryError.
package com.calnolio.lisa.util;

import ln.base_data.i18n.UIText;
import ln.base_log.Logger;

public enum UncaughtExceptionHandlers implements Thread.UncaughtExceptionHandler {
	DEFAULT, OOM_HANDLER;

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Logger.fatal(UIText.GLOBAL("Uncaught exception in thread " + thread.getName()), e);
		if (this == OOM_HANDLER && e instanceof OutOfMemoryError) {
			Runtime.getRuntime().halt(1);
		}
	}

	/** Makes this the handler of all threads without their own. */
	public void install() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
