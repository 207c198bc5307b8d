// Stand-in for the maker's library com.calnolio.lisa.util: a text on the clipboard.
package com.calnolio.lisa.util.clipboard;

import java.awt.datatransfer.DataFlavor;

public class StringClipboardContent extends ClipboardContent {

	public StringClipboardContent(String text) {
		super(COPY, null, text, new DataFlavor[0]);
	}
}
