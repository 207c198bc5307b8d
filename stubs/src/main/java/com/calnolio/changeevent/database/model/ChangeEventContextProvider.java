// Stand-in for the maker's library com.calnolio.changeevent: gives the object id under whose context a change event is shown.
package com.calnolio.changeevent.database.model;

@FunctionalInterface
public interface ChangeEventContextProvider {

	long getChangeEventContextOID();

	/** A context given by its object id. */
	final class Adapter implements ChangeEventContextProvider {

		private final long contextOID;

		public Adapter(long contextOID) {
			this.contextOID = contextOID;
		}

		@Override
		public long getChangeEventContextOID() {
			return contextOID;
		}
	}
}
