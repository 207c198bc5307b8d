// Stand-in for the maker's library com.calnolio.lisa.util: is told the result (or failure) of work done on another thread.
package com.calnolio.lisa.util;

public interface AsynchronousExecutionObserver {

	void done(Object result);

	void failed(Throwable cause);
}
