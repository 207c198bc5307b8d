// Stand-in for the maker's library com.calnolio.common: a revision of an app program in the repository (a plain stand-in of the app platform): no program is stored or read here, so none is made; it has no revision ID.
package com.calnolio.common.ide;

public class RevisionContainer {

	public com.calnolio.common.ide.RevisionID getRevisionID() {
		return null;
	}
}
