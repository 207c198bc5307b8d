// Stand-in for the maker's library com.calnolio.lisa.doc.editor: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.editor;

public interface HTMLEditorConfig  {

	public enum FileAvailability {
	}

	public enum HTMLEditorElement {
	}
}
