// Stand-in for the maker's library com.calnolio.common: LogDebugPacket with the members the project calls, values held in memory.
package com.calnolio.common.ide.external;

public class LogDebugPacket {

	public LogDebugPacket(ln.base_data.Data a0) {
	}

	public LogDebugPacket(ln.base_data.i18n.UIText a0) {
	}
}
