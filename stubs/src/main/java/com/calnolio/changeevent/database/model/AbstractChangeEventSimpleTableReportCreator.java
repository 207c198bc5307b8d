// Stand-in for the maker's library com.calnolio.changeevent: AbstractChangeEventSimpleTableReportCreator, kept in memory.
package com.calnolio.changeevent.database.model;

public class AbstractChangeEventSimpleTableReportCreator {

	public AbstractChangeEventSimpleTableReportCreator(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5, boolean a6, boolean a7) {
	}

	public ln.base_util.IteratorUtil.ClosableIterator<com.calnolio.changeevent.database.model.ChangeEvent> getChangeEvents(int a0) {
		return null;
	}
}
