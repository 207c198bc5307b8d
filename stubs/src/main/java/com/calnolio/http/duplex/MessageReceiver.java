// Stand-in for the maker's library com.calnolio.http: the interface MessageReceiver: the members that the project's classes implement or call, no state of its own.
package com.calnolio.http.duplex;

public interface MessageReceiver {

	void byteArrayReceived(byte[] bytes);

	void beamableReceived(com.calnolio.base.scotty.Beamable beamable);

	void tunnelOpened(com.calnolio.base.io.bytes.RByteTunnel tunnel);
}
