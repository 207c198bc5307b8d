// Stand-in for the maker's library com.calnolio.lisa.doc.editor: the configuration of an editor that only shows: it creates nothing, offers no files, icons or text templates.
package com.calnolio.lisa.doc.editor;

import java.util.EnumSet;
import java.util.Set;

public class ReadOnlyHTMLEditorConfig implements HTMLEditorConfig {

	@Override
	public Set<HTMLEditorElement> getAvailableElementsToCreate() {
		return EnumSet.noneOf(HTMLEditorElement.class);
	}

	@Override
	public boolean shouldShowButtonsPanel() {
		return false;
	}

	@Override
	public FileAvailability getMediaDocumentFileAvailability() {
		return FileAvailability.NO;
	}

	@Override
	public byte getMediaDocumentIconAvailableType() {
		return 0;
	}

	/** No text templates here. */
	@Override
	public TextTemplate getTextTemplate(String shortCut) {
		return null;
	}

	@Override
	public TextTemplate showTextTemplateEditor(com.calnolio.lisa.ui.UIContext uiContext) {
		return null;
	}
}
