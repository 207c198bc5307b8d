// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: the worst level a process log has reached.
package com.calnolio.lisa.widgets.processlogger;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public enum ProcessLoggerErrorLevel {
	OK("OK"), WARNING("Warnungen"), ERROR("Fehler");

	private final String stopViewName;

	ProcessLoggerErrorLevel(String stopViewName) {
		this.stopViewName = stopViewName;
	}

	public boolean isHigher(ProcessLoggerErrorLevel other) {
		return other == null || compareTo(other) > 0;
	}

	public Data<?> getStopViewName() {
		return UIText.DE(stopViewName);
	}
}
