// Stand-in for the maker's library com.calnolio.common: the connection to the IDE (app designer); NO_COMMUNICATION_HANDLER is used when there is no IDE and drops everything.
package com.calnolio.common.ide.external;

public interface IDECommunicationHandler {

	void sendDebugPacket(IDEDebugPacket packet);

	void shutdown(boolean wait);

	/** No IDE: packets go nowhere. */
	IDECommunicationHandler NO_COMMUNICATION_HANDLER = new IDECommunicationHandler() {

		@Override
		public void sendDebugPacket(IDEDebugPacket packet) {
		}

		@Override
		public void shutdown(boolean wait) {
		}
	};
}
