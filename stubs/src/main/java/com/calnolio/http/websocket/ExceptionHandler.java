// Stand-in for the maker's library com.calnolio.http: ExceptionHandler with the members the project calls, values held in memory.
package com.calnolio.http.websocket;

public interface ExceptionHandler {

	void exceptionReadingMessages(java.lang.Exception a0);

	void exceptionSendingMessages(java.lang.Exception a0);

	boolean exceptionReconnecting(java.lang.Exception a0);
}
