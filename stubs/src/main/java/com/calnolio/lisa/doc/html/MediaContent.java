// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public abstract class MediaContent implements java.io.Serializable {

	public String getText() {
		return null;
	}
}
