// Stand-in for the maker's library com.calnolio.changeevent: builds a table report of change events with the chosen columns.
package com.calnolio.changeevent.database.model;

public abstract class AbstractChangeEventSimpleTableReportCreator {

	/** At most this many change events go into a report. */
	private static final int MAX_CHANGE_EVENTS = 10000;

	private final boolean[] columns;

	/** Which columns the report has: time, user, category, object ID, object name, context, action, parameters. */
	public AbstractChangeEventSimpleTableReportCreator(boolean createTimeColumn, boolean createUserColumn, boolean createCategoryColumn,
			boolean createObjectIDColumn, boolean createObjectNameColumn, boolean createContextColumn, boolean createActionColumn,
			boolean createParameterColumn) {
		this.columns = new boolean[] { createTimeColumn, createUserColumn, createCategoryColumn, createObjectIDColumn,
				createObjectNameColumn, createContextColumn, createActionColumn, createParameterColumn };
	}

	/** The change events to show, at most the given number. */
	protected abstract ln.base_util.IteratorUtil.ClosableIterator<com.calnolio.changeevent.database.model.ChangeEvent> getChangeEvents(int maxNumberOfChangeEventIDsToLoad);

	/** A report with one row per change event, in the order of the comparator. */
	public com.calnolio.lisa.report.SimpleTableReport create(java.util.Comparator<? super ChangeEvent> comparator) {
		java.util.List<ChangeEvent> events = new java.util.ArrayList<>();
		try (ln.base_util.IteratorUtil.ClosableIterator<ChangeEvent> it = getChangeEvents(MAX_CHANGE_EVENTS)) {
			while (it.hasNext()) {
				events.add(it.next());
			}
		}
		if (comparator != null) {
			events.sort(comparator);
		}
		String[] headers = { "Zeit", "Benutzer", "Kategorie", "Objekt-ID", "Objekt", "Kontext", "Aktion", "Parameter" };
		com.calnolio.lisa.report.SimpleTableReport report = new com.calnolio.lisa.report.SimpleTableReport();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i]) {
				report.addLeftColumn(ln.base_data.i18n.UIText.DE(headers[i]));
			}
		}
		ChangeEventManager manager = ChangeEventManager.current();
		for (ChangeEvent event : events) {
			Object[] values = { event.getTimeStamp(), event.getUserNameData(),
					event instanceof com.calnolio.changeevent.server.PersistentChangeEvent
							? keyName("CategoryID", ((com.calnolio.changeevent.server.PersistentChangeEvent) event).getCategoryID()) : "",
					event.getOwnerOID(), event.getOwnerNameData(), manager.getNameForOID(event.getContextOID()),
					keyName("ActionID", event.getActionID()), event.getParameters().toString() };
			com.calnolio.lisa.report.SimpleTableReport.Row row = report.addRow();
			for (int i = 0; i < columns.length; i++) {
				if (columns[i]) {
					row.addValue(values[i]);
				}
			}
		}
		return report;
	}

	/** The name of a category or action ID as the server's change event keys (SarahChangeEventKeys) give it; else the ID. */
	private static Object keyName(String kind, long id) {
		try {
			for (java.lang.reflect.Field field : Class.forName("com.calnolio.sarah.server.changeevent.SarahChangeEventKeys$" + kind).getFields()) {
				if (((Number) field.get(null)).longValue() == id) {
					return field.getName();
				}
			}
		} catch (ReflectiveOperationException e) {
			// no keys on this class path
		}
		return id;
	}
}
