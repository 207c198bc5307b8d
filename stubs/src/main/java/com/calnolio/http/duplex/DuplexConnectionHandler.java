// Stand-in for the maker's library com.calnolio.http: DuplexConnectionHandler with the members the project calls, values held in memory.
package com.calnolio.http.duplex;

public interface DuplexConnectionHandler {

	com.calnolio.http.duplex.MessageReceiver onConnect(com.calnolio.http.duplex.MessageSender a0, java.lang.String a1);

	void onDisconnect(java.lang.String a0);
}
