// Stand-in for the maker's library com.calnolio.common: a log text for the IDE (app designer).
package com.calnolio.common.ide.external;

public class LogDebugPacket implements IDEDebugPacket {

	private final String text;

	public LogDebugPacket(ln.base_data.Data text) {
		this.text = String.valueOf(text);
	}

	public LogDebugPacket(ln.base_data.i18n.UIText text) {
		this.text = String.valueOf(text);
	}

	public String getText() {
		return text;
	}

	@Override
	public String toLine() {
		return "LOG " + text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "");
	}
}
