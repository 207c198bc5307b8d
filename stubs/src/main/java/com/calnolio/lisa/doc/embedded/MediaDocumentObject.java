// Stand-in for the maker's library com.calnolio.lisa.doc: base of the objects embedded in a media document (files, images); an object here never changes after it is embedded.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentObject implements java.io.Serializable {

	public boolean hasChanged() {
		return false;
	}
}
