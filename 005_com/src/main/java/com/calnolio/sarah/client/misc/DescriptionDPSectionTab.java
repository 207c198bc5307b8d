/*
 * A detail-panel tab that shows an HTML description from a PanelModelSarahMediaDocumentSource in
 * an editor. The editor is created in initDPSection, not in the empty initUI, so activate,
 * deactivate and the symbol lookup depend on initDPSection having run. The EditHandler decides
 * editability twice: once when the editor's config is chosen, and again each time the editor would
 * be made usable. The tab refreshes when the property named by titleKey changes. Its symbol shows
 * whether the description document is empty.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.tree.DefaultSarahHTMLEditorConfig;
import com.calnolio.sarah.client.tree.PanelModelSarahMediaDocumentSource;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class DescriptionDPSectionTab extends DPSectionTab {

	public static interface EditHandler {
		boolean isEditable();
	}

	private DPSectionModel sectionModel;
	private EditableHTMLEditor editor;
	private final PanelModelSarahMediaDocumentSource description;
	private final EditHandler editHandler;
	private final String key;
	
	public DescriptionDPSectionTab(String titleKey, String descriptionKey) {
		// With no handler given, the tab is always editable.
		this(titleKey, descriptionKey, () -> true);
	}
	
	public DescriptionDPSectionTab(String titleKey, String descriptionKey, EditHandler editHandler) {
		// Defaults the tab title to the German text for "Description".
		this(UIText.DE("Beschreibung"), titleKey, descriptionKey, editHandler);
	}
	
	public DescriptionDPSectionTab(@NotNull Data titleText, String titleKey, String descriptionKey, EditHandler editHandler) {
		this(titleText, titleKey, new PanelModelSarahMediaDocumentSource(titleKey, descriptionKey), editHandler);
	}
	
	public DescriptionDPSectionTab(@NotNull Data titleText, String titleKey, PanelModelSarahMediaDocumentSource description, EditHandler editHandler) {
		super(titleText);
		this.description = description;
		this.editHandler = editHandler;
		// The title key also serves as the property name listened to in initDPSection.
		key = titleKey;
	}

	@Override
	protected void initUI() {
	}
	
	@Override
	public boolean shouldSetUsable(Usable usable, boolean state) {
		// The editor is made usable only if the framework asks for it and the handler allows
		// editing; all other usables follow the requested state.
		if (usable == editor) {
			return state && editHandler.isEditable();
		}
		else {
			return state;
		}
	}
	
	@Override
	protected void initDPSection(DPSection dpSection) {
		sectionModel = dpSection.getDPSectionModel();

		FormLayout layout = getContentPanelLayout();
		
		// The read-only config still shows its buttons panel.
		ReadOnlyHTMLEditorConfig readOnlyEditorConfig = new ReadOnlyHTMLEditorConfig() {
					@Override
					public boolean shouldShowButtonsPanel() {
						return true;
					}
				};
		editor = new EditableHTMLEditor(UIController.getInstance().getCurrentUIContainer().getUIContext(),
				description, 
				editHandler.isEditable() ? new DefaultSarahHTMLEditorConfig() : readOnlyEditorConfig);
		layout.add(
				0, 
				0,  
				editor,
				FormPanel.BOTH_FILL);
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(0);
		// Row 0 may shrink to 30 when space is short.
		layout.setRowToCrunchIfNecessary(0, 30);
		// Any change of the property named by titleKey calls updateTab.
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(key, event -> {updateTab();});
	}

	@Override
	protected void activate() {
		editor.setEnabled(true);
		// The description source is activated against the section model before updateTab runs.
		description.activate(sectionModel);
		updateTab();
	}
	
	@Override
	protected @NotNull Symbol getSymbol() {
		// No symbol for an empty description and a tip icon otherwise, so the tab hints at
		// existing content.
		return description.getMediaDocument().isEmpty() ? Symbol.NIL : Symbol.IMAGE_TIP_16;
	}


	@Override
	protected void deactivate() {
		editor.setEnabled(false);
		// Reverses activate: disables the editor and detaches the source from the section model.
		description.deactivate(sectionModel);
	}
	
	protected PanelModelSarahMediaDocumentSource getDescription() {
		return description;
	}

}
