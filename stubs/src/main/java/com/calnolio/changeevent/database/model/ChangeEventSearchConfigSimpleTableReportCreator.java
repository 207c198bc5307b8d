// Stand-in for the maker's library com.calnolio.changeevent: a change event report of the events that match a search configuration.
package com.calnolio.changeevent.database.model;

public class ChangeEventSearchConfigSimpleTableReportCreator extends AbstractChangeEventSimpleTableReportCreator {

	/** The default upper limit of rows of a report. */
	private static final int LIMIT = 1000;

	private final ChangeEventSearchConfig config;
	private final java.util.List<ChangeEvent> events;
	private boolean limitReportLength = true;

	public ChangeEventSearchConfigSimpleTableReportCreator(ChangeEventSearchConfig config, java.util.List<ChangeEvent> events) {
		super(true, true, true, true, true, true, true, true);
		this.config = config;
		this.events = events;
	}

	/** With false, every matching event goes into the report. */
	public void setLimitReportLength(boolean limitReportLength) {
		this.limitReportLength = limitReportLength;
	}

	@Override
	protected ln.base_util.IteratorUtil.ClosableIterator<ChangeEvent> getChangeEvents(int maxNumberOfChangeEventIDsToLoad) {
		int max = limitReportLength ? Math.min(LIMIT, maxNumberOfChangeEventIDsToLoad) : Integer.MAX_VALUE;
		java.util.List<ChangeEvent> result = new java.util.ArrayList<>();
		for (ChangeEvent event : events) {
			if (result.size() >= max) {
				break;
			}
			if (config == null || config.matches(event)) {
				result.add(event);
			}
		}
		return closable(result);
	}

	/** The events as an iterator with nothing to close. */
	static ln.base_util.IteratorUtil.ClosableIterator<ChangeEvent> closable(java.util.List<ChangeEvent> events) {
		java.util.Iterator<ChangeEvent> it = events.iterator();
		return new ln.base_util.IteratorUtil.ClosableIterator<ChangeEvent>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public ChangeEvent next() {
				return it.next();
			}

			@Override
			public void close() {
			}
		};
	}

	/**
	 * Which events a report shows: those filed under the given contexts, of the given categories and users (null: any),
	 * made from the first to before the second time (milliseconds since 1970); so the events of a deleted object stay found.
	 */
	public static class ChangeEventSearchConfig implements java.io.Serializable {

		private final java.util.Set<Long> contextOIDs;
		private final java.util.Set<Short> categoryIDs;
		private final java.util.Set<Long> userOIDs;
		private final long fromTime;
		private final long toTime;

		public ChangeEventSearchConfig(java.util.Set<Long> contextOIDs, java.util.Set<Short> categoryIDs, java.util.Set<Long> userOIDs,
				long fromTime, long toTime) {
			this.contextOIDs = contextOIDs;
			this.categoryIDs = categoryIDs;
			this.userOIDs = userOIDs;
			this.fromTime = fromTime;
			this.toTime = toTime;
		}

		public boolean matches(ChangeEvent event) {
			return (contextOIDs == null || contextOIDs.contains(event.getContextOID()))
					&& (categoryIDs == null || event instanceof com.calnolio.changeevent.server.PersistentChangeEvent
							&& categoryIDs.contains(((com.calnolio.changeevent.server.PersistentChangeEvent) event).getCategoryID()))
					&& (userOIDs == null || userOIDs.contains(event.getUserOID()))
					&& event.getTime() >= fromTime && event.getTime() < toTime;
		}
	}
}
