// Stand-in for the maker's library com.calnolio.lisa.doc.html: a piece of content (text, link, object) in a paragraph of a media document.
package com.calnolio.lisa.doc.html;

public abstract class MediaContent implements java.io.Serializable {

	private String characterStyleID;

	/** The plain text of the content (none for an object). */
	public String getText() {
		return "";
	}

	public void setCharacterStyleID(String characterStyleID) {
		this.characterStyleID = characterStyleID;
	}
}
