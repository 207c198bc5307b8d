// Stand-in for the maker's library com.calnolio.http: the interface DuplexConnectionHandler: the members that the project's classes implement or call, no state of its own.
package com.calnolio.http.duplex;

public interface DuplexConnectionHandler {

	com.calnolio.http.duplex.MessageReceiver onConnect(com.calnolio.http.duplex.MessageSender sender, java.lang.String connectionId);

	void onDisconnect(java.lang.String connectionId);
}
