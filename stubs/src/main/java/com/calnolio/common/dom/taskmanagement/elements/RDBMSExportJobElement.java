// Stand-in for the maker's library com.calnolio.common: RDBMSExportJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class RDBMSExportJobElement extends AbstractDatabaseRelatedJobElement {

	/** The name a new element of this kind gets. */
	public static final String ELEMENT_NAME = "RDBMS-Export";

	/** Whether one of the exports (attribute "RDBMSExportContainer") reads the database. */
	@Override
	public boolean usesModelKey(ln.imdb.string.ModelKey modelKey) {
		for (RDBMSExportConfigContainer container : containers()) {
			if (container.getModelKey().equals(modelKey)) {
				return true;
			}
		}
		return false;
	}

	/** A database was renamed: the exports reading it read it under the new key. */
	@Override
	public void updateModelKey(ln.imdb.string.ModelKey oldKey, ln.imdb.string.ModelKey newKey) {
		java.util.List<RDBMSExportConfigContainer> changed = new java.util.ArrayList<>();
		for (RDBMSExportConfigContainer container : containers()) {
			changed.add(container.getModelKey().equals(oldKey) ? new RDBMSExportConfigContainer(newKey, container.getOID()) : container);
		}
		setValue(null, "RDBMSExportContainer", changed);
	}

	@SuppressWarnings("unchecked")
	private java.util.List<RDBMSExportConfigContainer> containers() {
		Object list = getValue("RDBMSExportContainer");
		return list instanceof java.util.List ? (java.util.List<RDBMSExportConfigContainer>) list : new java.util.ArrayList<>();
	}

	/** One export of the job: the database (model key) and the object (OID) whose data is exported. */
	public static class RDBMSExportConfigContainer implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final ln.imdb.string.ModelKey modelKey;
		private final long oid;

		public RDBMSExportConfigContainer(ln.imdb.string.ModelKey modelKey, long oid) {
			this.modelKey = modelKey;
			this.oid = oid;
		}

		public ln.imdb.string.ModelKey getModelKey() {
			return modelKey;
		}

		public long getOID() {
			return oid;
		}
	}

	/** Adds an export (an RDBMSExportConfigContainer) to the job. */
	public void addRDBMSExportConfigContainer(Object container) {
		java.util.List<RDBMSExportConfigContainer> changed = new java.util.ArrayList<>(containers());
		changed.add((RDBMSExportConfigContainer) container);
		setValue(null, "RDBMSExportContainer", changed);
	}
}
