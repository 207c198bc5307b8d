// Stand-in for the maker's library com.calnolio.http: MessageReceiver with the members the project calls, values held in memory.
package com.calnolio.http.duplex;

public interface MessageReceiver {

	void byteArrayReceived(byte[] a0);

	void beamableReceived(com.calnolio.base.scotty.Beamable a0);

	void tunnelOpened(com.calnolio.base.io.bytes.RByteTunnel a0);
}
