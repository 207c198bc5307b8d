// Stand-in for the maker's library com.calnolio.http: the interface ExceptionHandler: the members that the project's classes implement or call, no state of its own.
package com.calnolio.http.websocket;

public interface ExceptionHandler {

	void exceptionReadingMessages(java.lang.Exception exception);

	void exceptionSendingMessages(java.lang.Exception exception);

	boolean exceptionReconnecting(java.lang.Exception exception);
}
