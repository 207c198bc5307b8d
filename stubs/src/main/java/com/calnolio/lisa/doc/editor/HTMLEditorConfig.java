// Stand-in for the maker's library com.calnolio.lisa.doc.editor: what an HTML editor offers: elements to create, files, icons, text templates.
package com.calnolio.lisa.doc.editor;

public interface HTMLEditorConfig  {

	/** Whether the editor offers embedded files, and when it loads them. */
	public enum FileAvailability {
		NO, YES_LOAD_LATER_MANUALLY, YES_LOAD_NOW_AUTOMATICALLY
	}

	/** The kinds of element the editor can create. */
	public enum HTMLEditorElement {
		TEXT_TEMPLATE, DOT, TODO, FILE
	}

	java.util.Set<HTMLEditorElement> getAvailableElementsToCreate();

	boolean shouldShowButtonsPanel();

	FileAvailability getMediaDocumentFileAvailability();

	byte getMediaDocumentIconAvailableType();

	TextTemplate getTextTemplate(String shortCut);

	TextTemplate showTextTemplateEditor(com.calnolio.lisa.ui.UIContext uiContext);

	default boolean isCascadingIconChooserAvailable() {
		return false;
	}

	default boolean isFatObjectsAllowed() {
		return false;
	}
}
