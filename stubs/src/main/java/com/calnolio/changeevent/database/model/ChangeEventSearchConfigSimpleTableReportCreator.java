// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventSearchConfigSimpleTableReportCreator, kept in memory.
package com.calnolio.changeevent.database.model;

public class ChangeEventSearchConfigSimpleTableReportCreator {

	public void setLimitReportLength(boolean a0) {
	}

	public Object create(Object a0) {
		return null;
	}

	public static class ChangeEventSearchConfig {
	}
}
