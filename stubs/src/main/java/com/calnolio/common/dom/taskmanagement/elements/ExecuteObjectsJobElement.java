// Stand-in for the maker's library com.calnolio.common: the job element that executes objects; its config container keeps an object ID and a description.
package com.calnolio.common.dom.taskmanagement.elements;

public class ExecuteObjectsJobElement extends AbstractJobElement {

	public static class AutoExecutableConfigContainer implements java.io.Serializable {
		private long oid;
		private String description = "";

		public AutoExecutableConfigContainer(long oid) {
			this.oid = oid;
		}

		public long getOID() {
			return oid;
		}

		public void setOID(long oid) {
			this.oid = oid;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
