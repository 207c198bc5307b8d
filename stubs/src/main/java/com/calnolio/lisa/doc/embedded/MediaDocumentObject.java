// Stand-in for the maker's library com.calnolio.lisa.doc.embedded: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentObject implements java.io.Serializable {

	public boolean hasChanged() {
		return false;
	}
}
