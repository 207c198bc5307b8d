// Stand-in for the maker's library com.calnolio.lisa.widgets: a file name editor for a TrueType font file; tells whether the chosen file is a valid font.
package com.calnolio.lisa.widgets;

import java.awt.Font;
import java.io.File;
import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class LNTrueTypeFontFileNameEditor extends LNFileNameEditor {

	private final BooleanProperty fontIsValid = new SimpleBooleanProperty(false);

	private LNTrueTypeFontFileNameEditor(LNFileNameEditor editor) {
		super(editor);
		check();
	}

	public static LNTrueTypeFontFileNameEditor createLNTrueTypeFontFileNameEditorEmbedded(LNFileNameEditor editor) {
		return new LNTrueTypeFontFileNameEditor(editor);
	}

	@Override
	public void setFileName(String fileName) {
		super.setFileName(fileName);
		if (fontIsValid != null) {
			check();
		}
	}

	private void check() {
		File f = getFile();
		boolean valid = false;
		if (f != null && f.isFile()) {
			try {
				Font.createFont(Font.TRUETYPE_FONT, f);
				valid = true;
			} catch (java.awt.FontFormatException | IOException e) {
				valid = false;
			}
		}
		fontIsValid.set(valid);
	}

	public BooleanProperty fontIsValidProperty() {
		return fontIsValid;
	}
}
