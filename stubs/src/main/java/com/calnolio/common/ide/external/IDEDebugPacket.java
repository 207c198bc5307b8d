// Stand-in for the maker's library com.calnolio.common: a message to the IDE (app designer), sent as one text line.
package com.calnolio.common.ide.external;

public interface IDEDebugPacket {

	/** The packet as one line (no line breaks). */
	String toLine();
}
