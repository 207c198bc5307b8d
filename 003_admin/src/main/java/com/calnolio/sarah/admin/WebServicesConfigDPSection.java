/*
 * Shows a switch for the web server and one port field per WebServiceType. The switch is a
 * radio-button pair that writes true or false to the model key "webServicesActiveState". The
 * constructor only lays out the widgets. initDPSection later binds them to the model, so layout
 * runs before binding, and the model is used only from initDPSection on. A model property listener
 * and setUsableComponents both call updateVisibility. It hides the port panels while the server is
 * inactive and shows the help text only when the model's canActivate is false.
 */
package com.calnolio.sarah.admin;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.InfoBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.shared.webservice.WebServiceType;

import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel for activating the web server and configuring the web service ports.
 */
public class WebServicesConfigDPSection
		extends NonScrollingDPSection
		implements Usable.Callback {

	/**
	 * One row per WebServiceType, built for each section instance in declaration order; the port
	 * panels appear in this order below the radio buttons.
	 */
	private final IList<WebServicePortRow> webServicePorts = Arrays
			.stream(WebServiceType.values())
			.map(WebServicePortRow::new)
			.collect(IList.collector());

	/**
	 * The section itself is passed to the form because it implements Usable.Callback; see
	 * shouldSetUsable below.
	 */
	private final FormPanel form = new FormPanel(Text.NIL, true, this);
	private final JComponent helpEditor = createHelpEditor();
	private final LNRadioButton enableButton = new LNRadioButton(UIText.DE("Aktivieren"));
	/**
	 * Both radio models are bound to the same key, each with its own value, so whichever button is
	 * selected writes its value into that key.
	 */
	private final PanelRadioButtonModel enableModel = new PanelRadioButtonModel();
	private final LNRadioButton disableButton = new LNRadioButton(UIText.DE("Deaktivieren"));
	private final PanelRadioButtonModel disableModel = new PanelRadioButtonModel();

	public WebServicesConfigDPSection() {
		buildLayout();
	}

	@Override
	public void initDPSection() {
		// The enable model writes true and the disable model writes false into the shared key.
		enableModel.setModelAndKey(model, "webServicesActiveState", true);
		disableModel.setModelAndKey(model, "webServicesActiveState", false);
		enableButton.setModel(enableModel);
		disableButton.setModel(disableModel);

		// Each row binds to its own key, derived from its WebServiceType.
		webServicePorts.forEach(row -> row.bindModel(model));
		// The listener is not filtered by property name, so any model change, including a port
		// edit, reruns updateVisibility.
		model.getPropertyChangeFacade().addPropertyChangeListener(evt -> updateVisibility());
		updateVisibility();
	}

	@Override
	public Class<?> getDPSectionModelClass() {
		return WebServicesConfigDPSectionModel.class;
	}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean enabled) {
		return enabled;
	}

	@Override
	public void setUsableComponents(boolean enabled) {
		// The form is usable only when activation is possible and the framework asks for usable.
		// With HTTPS off, the form stays read-only even when enabled is true.
		form.setUsable(canActivate() && enabled);
		updateVisibility();
	}

	private void buildLayout() {
		// The group makes the two buttons mutually exclusive. Each model is also told about the
		// group.
		ButtonGroup group = new ButtonGroup();
		group.add(disableButton);
		disableModel.setGroup(group);
		group.add(enableButton);
		enableModel.setGroup(group);
		// A one-element array lets the lambda below advance the row counter. Rows are help 0,
		// disable 1, enable 2, then ports from 3; with two service types, their panels land on
		// rows 3 and 4.
		final int[] row = { 0 };

		form.add(0, row[0]++, helpEditor, FormPanel.BOTH_FILL);
		form.add(0, row[0]++, disableButton);
		form.add(0, row[0]++, enableButton);
		form.setVerticalGapBefore(enableButton, FormGap.MINOR_GAP);

		webServicePorts.forEach(portRow -> {
			LNPanel panel = portRow.buildPanel();
			form.add(0, row[0]++, panel, FormLayout.HORIZONTAL_FILL);
		});
		form.addColToFillIfSpaceAvailable(0);
		VerticalFormFlowLayout.createForDetailPanel(this).addRow(form);
	}

	@NotNull
	private JComponent createHelpEditor() {
		InfoBlock block = new InfoBlock((byte) 3);
		// The message names the ports section through the %1 placeholder, filled with
		// PortsConfigDPSection.portsTitle.
		block.addBlock(new ParagraphBlock(MediaDocumentSource.ID_P_NORMAL, new TextContent(UITextBlock
				.textDE("Um den Acme.Web Server aktivieren zu k\u00f6nnen, muss HTTPS im Bereich '%1' aktiviert sein.")
				.param("%1", PortsConfigDPSection.portsTitle)
				.build())));
		MediaDocument document = new MediaDocument();
		document.addBlock(block);
		return new EmbeddedHTMLEditor(context, new SimpleMediaDocumentSource(document), new ReadOnlyHTMLEditorConfig());
	}

	private void updateVisibility() {
		// Requires loadData to have stored a non-null Boolean under this key, since the value is
		// unboxed here.
		boolean active = model.get("webServicesActiveState");
		webServicePorts.forEach(row -> row.setPanelVisible(active));
		// The help is visible exactly when activation is not possible.
		helpEditor.setVisible(!canActivate());
		// Hiding or showing panels changes the layout, so the form must be laid out again.
		form.revalidate();
	}

	private boolean canActivate() {
		// The cast holds because getDPSectionModelClass names WebServicesConfigDPSectionModel.
		return ((WebServicesConfigDPSectionModel) model).canActivate();
	}

	/**
	 * Owns the label, port field and panel for one service type. buildPanel is called once during
	 * layout and bindModel once during initDPSection.
	 */
	private static class WebServicePortRow {
		private static final int MIN_PORT = 1;
		private static final int MAX_PORT = 65535;

		private final InnerFormPanel panel = new InnerFormPanel();
		private final LNLabel label = LNLabel.createCaption(UIText.DE("Port:"));
		/**
		 * Port input is limited to the range 1 to 65535.
		 */
		private final PanelNaturalFormattedNumberField portField = new PanelNaturalFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
				MIN_PORT, MAX_PORT);
		private final WebServiceType type;

		private WebServicePortRow(@NotNull WebServiceType type) {
			this.type = type;
		}

		private void bindModel(@NotNull PanelModel model) {
			// The key "webServicesPort_" plus the enum name must match the keys the model's
			// loadData and doCommitChanges use.
			portField.setModelAndKey(model, "webServicesPort_" + type.name());
		}

		@NotNull
		private LNPanel buildPanel() {
			FormLayout layout = FormLayout.createEmbeddedDefault(panel);
			layout.add(0, 0, label, FormLayout.LABEL_WEST);
			layout.add(1, 0, portField, FormLayout.WEST);
			// Column 1 takes any extra width, keeping the label at its natural size.
			layout.addColumnToFillIfSpaceAvailable(1);
			return panel;
		}

		private void setPanelVisible(boolean visible) {
			panel.setVisible(visible);
		}
	}
}
