/*
 * Builds the detail form for one text template: a name field, a shortcut field that accepts only
 * letters and digits, and an HTML editor, all bound to the section model. initDPSection creates
 * the media document source, the editor and the shortcut field, then binds the name field and lays
 * everything out, so layoutComponents needs those objects to exist. activate and deactivate hand
 * the current model to the media document source while the section is shown. The nested editor
 * config removes the file and text template elements, so a template cannot embed files or other
 * templates.
 */
package com.calnolio.sarah.client.tree.texttemplate;

import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.doc.editor.HTMLEditorConfig;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.RestrictedPanelStringField;
import com.calnolio.lisa.widgets.field.RestrictedStringField;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.tree.DefaultSarahHTMLEditorConfig;
import com.calnolio.sarah.client.tree.PanelModelSarahMediaDocumentSource;

import java.awt.Dimension;
import java.util.EnumSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

/**
 * DPSection for a {@link TextTemplate}.
 */
public class TextTemplateDPSection extends NonScrollingDPSection {

	/**
	 * Keeps a character only when Character.isLetterOrDigit holds for it, so typing "a1" is
	 * accepted while "-" or a space is rejected.
	 */
	private static final RestrictedStringField.Validator SHORT_CUT_VALIDATOR = new RestrictedStringField.Validator() {
		@Override
		public boolean isValid(char character) {
			return Character.isLetterOrDigit(character);
		}
	};

	/**
	 * Created in initDPSection with the "mediaDocument" and "name" model keys, then driven by
	 * activate and deactivate with the section's model.
	 */
	private PanelModelSarahMediaDocumentSource mediaDocumentSource;

	private EditableHTMLEditor htmlEditor;

	private final FormPanel formPanel = new FormPanel(true);

	/**
	 * Built when the instance is created from the inherited context, but bound to the model's
	 * "name" key only in initDPSection, where the model is used.
	 */
	private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);

	private RestrictedPanelStringField shortCutField;

	@Override
	public void initDPSection() {
		// The source is created before the editor because the editor is constructed with it.
		mediaDocumentSource = new PanelModelSarahMediaDocumentSource("mediaDocument", "name");
		htmlEditor = new EditableHTMLEditor(context, mediaDocumentSource, new TextTemplateEditorConfig());

		shortCutField = new RestrictedPanelStringField(model, "shortCut", SHORT_CUT_VALIDATOR);

		nameField.setModelAndKey(model, "name");

		layoutComponents();
	}

	@Override
	public Data getTitle() {
		return (Data)UIText.DE("Textbaustein");
	}

	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("HTMLEditor");
	}

	@Override
	public void setUsableComponents(boolean usable) {
		// Only the form panel is toggled, and it contains the name field, the shortcut field and
		// the editor, so all three change together.
		formPanel.setUsable(usable);
	}

	public Class getDPSectionModelClass() {
		return TextTemplateDPSectionModel.class;
	}

	@Override
	public void activate() {
		// The document source receives the current model here, and deactivate passes the same
		// model field back to it.
		mediaDocumentSource.activate(model);
	}

	@Override
	public void deactivate() {
		mediaDocumentSource.deactivate(model);
	}

	public DetailPanelTitleComponent[] getTitleComponents() {
		return new DetailPanelTitleComponent[] {new ChangeEventDetailPanelTitleComponent(context)};
	}

	private void layoutComponents() {
		// A width of 200 with a height of 0 keeps both fields at least 200 pixels wide without
		// fixing a minimum height.
		nameField.setMinimumSize(new Dimension(200, 0));
		shortCutField.setMinimumSize(new Dimension(200, 0));

		formPanel.add(0, 1, LNLabel.createCaption((Data)UIText.DE("Name:")), FormPanel.LABEL_WEST);
		formPanel.add(1, 1, nameField);

		formPanel.add(0, 2, LNLabel.createCaption((Data)UIText.DE("Tastaturkürzel:")), FormPanel.LABEL_WEST);
		formPanel.add(1, 2, shortCutField);

		// Rows 1 and 2 each hold a caption and a field, while the editor spans both columns of row
		// 3 and fills in both directions.
		formPanel.add(0, 3, 2, 1, htmlEditor, FormPanel.BOTH_FILL);

		// Extra width goes to the name field's column and extra height to the editor's row; when
		// space runs short, the editor's row is shrunk, with 10 passed as its crunch value.
		formPanel.addColToFillIfSpaceAvailable(nameField);
		formPanel.addRowToFillIfSpaceAvailable(htmlEditor);
		formPanel.setRowToCrunchIfNecessary(htmlEditor, 10);

		VerticalFormFlowLayout.createForDetailPanel(this).addRow(formPanel);
	}

	// Editor configuration without files and without nested text templates
	private static class TextTemplateEditorConfig extends DefaultSarahHTMLEditorConfig {
		@Override
		public HTMLEditorConfig.FileAvailability getMediaDocumentFileAvailability() {
			return HTMLEditorConfig.FileAvailability.NO;
		}

		@Override
		public TextTemplate getTextTemplate(String shortCut) {
			// Both template lookups throw because text template elements are removed from this
			// editor's element set below.
			throw new UnsupportedOperationException();
		}

		@Override
		public TextTemplate showTextTemplateEditor(UIContext context) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Set<HTMLEditorConfig.HTMLEditorElement> getAvailableElementsToCreate() {
			// Starts from every element and removes two of them, so any element the enum gains
			// later is offered here without further changes.
			Set<HTMLEditorConfig.HTMLEditorElement> result = EnumSet.allOf(HTMLEditorConfig.HTMLEditorElement.class);

			result.remove(HTMLEditorConfig.HTMLEditorElement.TEXT_TEMPLATE);
			result.remove(HTMLEditorConfig.HTMLEditorElement.FILE);
			return result;
		}
	}
}
