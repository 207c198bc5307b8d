// Stand-in for the maker's library com.calnolio.common: RDBMSExportJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class RDBMSExportJobElement extends AbstractDatabaseRelatedJobElement {

	public static final String ELEMENT_NAME = "ELEMENT_NAME";

	public boolean usesModelKey(ln.imdb.string.ModelKey a0) {
		return false;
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

	public void addRDBMSExportConfigContainer(Object a0) {
	}
}
