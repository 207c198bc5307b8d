/*
 * Provides the detail-panel section for viewing and editing the server's port settings: binding to
 * an IP address, enabling HTTP and HTTPS with standard or individual ports, loading an SSL server
 * keystore, and a hidden request-logging option. initDPSection binds every widget to a key of the
 * section model and registers one PropertyChangeListener. That listener derives dependent values
 * such as port numbers, the IP address and the keystore description, then calls refreshVisibility,
 * which shows or hides components from the current model values. activate and deactivate add and
 * remove the commit listener and start and stop the description source and the IP tree field. The
 * nested KeyStoreDialog builds and validates an LNKeyStore before OK may close, and loadKeyStore
 * writes the result into the model.
 */
package com.calnolio.sarah.admin;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.editor.HTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.util.crypto.BouncyCastleUtils;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.web.client.TrustCertificateDialogCreator;
import com.calnolio.lisa.web.shared.LNKeyStore;
import com.calnolio.lisa.web.shared.LNKeyStoreNotValidException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.SortingDialogCreator;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.tree.PanelModelSarahMediaDocumentSource;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.container.InetAddressTreeDataNode;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.user.shared.misc.UserPermissions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.ui_data.ColorStore;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This Detail Panel Section is responsible for viewing/editing the server's port configuration.<br>
 */
public class PortsConfigDPSection extends NonScrollingDPSection implements Usable.Callback {

	/**
	 * This is the static title used for this DP Section instance.
	 */
	static final UIText portsTitle = UIText.DE("Ports");

	/**
	 * Four titled panels that buildLayout stacks vertically; the certificate panel is nested
	 * inside httpsPanel and also receives this section, whose shouldSetUsable keeps the help link
	 * usable.
	 */
	private final FormPanel ipAddressPanel = new FormPanel(UIText.DE("IP-Adresse"), true);
	private final FormPanel httpPanel = new FormPanel(UIText.DE("HTTP"), true);
	private final FormPanel httpsPanel = new FormPanel(UIText.DE("HTTPS"), true);
	private final FormPanel sslCertificatePanel = new FormPanel(UIText.DE("SSL-Server-Zertifikat:"), false, this);
	private final FormPanel requestLogPanel = new FormPanel(UIText.DE("Requests protokollieren"), true);

	/**
	 * Each inner panel holds the standard/individual radio pair and the port field;
	 * refreshVisibility hides the whole inner panel while its protocol checkbox is off.
	 */
	private final InnerFormPanel httpInnerPanel = new InnerFormPanel();
	private final InnerFormPanel httpsInnerPanel = new InnerFormPanel();

	/**
	 * The three restart notes are styled bold red in buildLayout and shown only while the matching
	 * "...RelevantDataChanged" model flag is true.
	 */
	private final LNLabel ipAddressNoteLabel = LNLabel
			.createText(UIText.DE("Die \u00c4nderungen werden erst nach Neustart des Servers wirksam."));
	private final LNLabel httpNoteLabel = LNLabel.createText(UIText.DE("Die \u00c4nderungen werden erst nach Neustart des Servers wirksam."));
	private final LNLabel httpsNoteLabel = LNLabel.createText(UIText.DE("Die \u00c4nderungen werden erst nach Neustart des Servers wirksam."));

	/**
	 * Bound to model keys in initDPSection; the monitor checkbox uses the key
	 * "httpMonitorEnanbled", which must match the spelling used by the listener and
	 * refreshVisibility.
	 */
	private final PanelCheckBox bindingPortsCheckBox = new PanelCheckBox(UIText.DE("Ports an bestimmte IP-Adresse binden"));
	private final PanelCheckBox httpCheckBox = new PanelCheckBox(UIText.DE("HTTP aktivieren"));
	private final PanelCheckBox httpsCheckBox = new PanelCheckBox(UIText.DE("HTTPS aktivieren"));
	private final PanelCheckBox httpMonitorCheckBox = new PanelCheckBox(UIText.DE("Requests protokollieren (gilt nur bis zum n\u00e4chsten Server-Start)"));

	/**
	 * Accepts whole numbers from 1 to 65535, is bound to "httpPort", and is visible only while the
	 * individual-port radio is selected.
	 */
	private final PanelNaturalFormattedNumberField httpPortField = new PanelNaturalFormattedNumberField(
			FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, 1.0, 65535.0);

	private final PanelNaturalFormattedNumberField httpsPortField = new PanelNaturalFormattedNumberField(
			FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, 1.0, 65535.0);

	/**
	 * Created only when the model offers available addresses; otherwise it stays null and the
	 * listener's "ipAddress" branch is skipped because of its null check.
	 */
	private IpAddressSelectionModel ipAddressSelectionModel;
	/**
	 * Holds either the tree selection field or a plain string field, chosen in initDPSection;
	 * activate and deactivate test its type before delegating.
	 */
	private JComponent ipAddressField;

	/**
	 * The label text carries the port as a parameter, so the HTTP radio reads with 80 and the
	 * HTTPS radio with 443.
	 */
	private final LNRadioButton httpStandardPortRadio = new LNRadioButton(UIText.textDE("Standard-Port %1 verwenden").param("%1", 80).build());
	private final LNRadioButton httpsStandardPortRadio = new LNRadioButton(UIText.textDE("Standard-Port %1 verwenden").param("%1", 443).build());
	private final LNRadioButton httpIndividualPortRadio = new LNRadioButton(UIText.DE("Individueller Port"));
	private final LNRadioButton httpsIndividualPortRadio = new LNRadioButton(UIText.DE("Individueller Port"));

	/**
	 * Each protocol has two radio models bound to the same Boolean key with opposite values, so
	 * choosing a radio writes TRUE or FALSE to "http(s)StandardPortEnabled".
	 */
	private final PanelRadioButtonModel httpStandardPortModel = new PanelRadioButtonModel();
	private final PanelRadioButtonModel httpsStandardPortModel = new PanelRadioButtonModel();
	private final PanelRadioButtonModel httpIndividualPortModel = new PanelRadioButtonModel();
	private final PanelRadioButtonModel httpsIndividualPortModel = new PanelRadioButtonModel();
	/**
	 * The load link opens KeyStoreDialog through loadKeyStore; the help link opens the "HowToSSL"
	 * help topic.
	 */
	private final LNHyperlink sslLoadLink = new LNHyperlink(UIText.DE("SSL-Server-Zertifikat laden"));
	private final LNHyperlink sslHelpLink = new LNHyperlink(UIText.DE("Weiterf\u00fchrende Informationen zu SSL-Zertifikatsspeichern und "
			+ "Zertifikatsketten"));
	/**
	 * Supplies the keystore description document to the read-only HTML editor; it is activated and
	 * deactivated together with the section.
	 */
	private final PanelModelSarahMediaDocumentSource keyStoreDescriptionSource = new PanelModelSarahMediaDocumentSource("keyStoreDescription",
			"keystoreDescriptionName");

	/**
	 * Created in initDPSection because the editor needs the section context; it is placed into the
	 * certificate panel only while a keystore is loaded.
	 */
	private LNScrollPane keyStoreEditorScrollPane;

	/**
	 * Dispatches on the changed model property; any property not named here falls through to the
	 * final branch and only refreshes visibility.
	 */
	private final PropertyChangeListener propertyChangeListener = event -> {
		if (event.getPropertyName().equals("httpStandardPortEnabled")) {
			// Choosing the standard port writes 0 into "httpPort", but only when a port value
			// exists; choosing the individual port prefills 80, the number the standard radio
			// shows.
			if ((Boolean) event.getNewValue() && model.get("httpPort") != null)
				model.set("httpPort", new NaturalFormattedNumber(0L, false));
			else if (!(Boolean) event.getNewValue())
				model.set("httpPort", new NaturalFormattedNumber(80L, false));
			refreshVisibility();
		} else if (event.getPropertyName().equals("httpsStandardPortEnabled")) {
			// Same as the HTTP branch, with 443 as the prefilled individual port.
			if ((Boolean) event.getNewValue() && model.get("httpsPort") != null)
				model.set("httpsPort", new NaturalFormattedNumber(0L, false));
			else if (!(Boolean) event.getNewValue())
				model.set("httpsPort", new NaturalFormattedNumber(443L, false));
			refreshVisibility();
		} else if (event.getPropertyName().equals("bindingPortsEnabled")) {
			// Acts only when the model disagrees with the checkbox: turning binding on with no
			// address takes the current tree selection, and turning it off clears an existing
			// address.
			boolean bindingPortEnabled = (Boolean) event.getNewValue();
			Object existingIPAddress = model.get("ipAddress");
			// take the address currently selected in the drop-down, or clear it when binding is switched off
			if (bindingPortEnabled && existingIPAddress == null) {
				TreeSelectionFieldTreePath selectionPath = ipAddressSelectionModel.getSelection();
				// An empty selection leaves "ipAddress" null, so binding can be on without an
				// address.
				if (!selectionPath.isEmpty()) {
					InetAddressTreeDataNode inetAddressDataNode = (InetAddressTreeDataNode) selectionPath.getTreePath()
							.getLastPathComponent();
					model.set("ipAddress", inetAddressDataNode.getName());
				}
			} else if (!bindingPortEnabled && existingIPAddress != null)
				model.set("ipAddress", null);
			refreshVisibility();
		} else if (event.getPropertyName().equals("sslKeyStore")) {
			// The keystore's description document is copied into the model for
			// keyStoreDescriptionSource; a null keystore leaves the previous description in place.
			LNKeyStore keyStore = (LNKeyStore) model.get("sslKeyStore");
			if (keyStore != null) {
				model.set("keyStoreDescription", keyStore.getDescriptionDocument());
			}
			refreshVisibility();
		} else if (event.getPropertyName().equals("ipAddress") && ipAddressSelectionModel != null) {
			InetAddressTreeDataNode selectedAddress = new InetAddressTreeDataNode((String) event.getNewValue());
			ipAddressSelectionModel.setSelection(ipAddressSelectionModel.toTreePath(selectedAddress));
		}else if(event.getPropertyName().equals("httpMonitorEnanbled")){
			model.set("httpMonitorEnanbled",
					httpMonitorCheckBox.isSelected());
		} else refreshVisibility();
	};

	/**
	 * Registered only between activate and deactivate, so commits are heard only while the section
	 * is shown.
	 */
	private final DPCommitListener commitListener = new DPCommitListener() {
		@Override
		public void committed(@NotNull DPSectionModel commitedModel, boolean configurationChanged) {
			// Reloads only when the commit changed the configuration; a LoadDataException is
			// logged as fatal, and the detail panel is refreshed either way.
			if (configurationChanged) {
				try {
					commitedModel.loadData();
				} catch (LoadDataException e) {
					Logger.fatal(e);
				}
				commitedModel.getContext().refreshDetailPanel();
			}
		}

		@Override
		public void aborted(DPSectionModel abortedModel) {
      //Wird nicht benutzt
		}
	};

	/**
	 * The selection validator in IpAddressSelectionModel rejects paths not ending in an
	 * InetAddressTreeDataNode, which is what this cast relies on; the node name becomes the
	 * model's "ipAddress".
	 */
	private final TreeSelectionFieldModel.SelectionListener selectionListener = (previousSelectionPath, selectedPath) -> {
		InetAddressTreeDataNode inetAddressDataNode = (InetAddressTreeDataNode) selectedPath.getTreePath().getLastPathComponent();
		model.set("ipAddress", inetAddressDataNode.getName());
	};

	/**
	 * Order matters: widgets are bound and the listener is added first, then the IP field is
	 * built, since buildLayout reads its preferred height, and refreshVisibility runs last on the
	 * finished layout.
	 */
	@Override
	public void initDPSection() {
		keyStoreEditorScrollPane = LNScrollPane.create(new HTMLEditor(context, keyStoreDescriptionSource, new ReadOnlyHTMLEditorConfig()));
		bindingPortsCheckBox.setModelAndKey(model, "bindingPortsEnabled");
		httpCheckBox.setModelAndKey(model, "httpEnabled");
		httpsCheckBox.setModelAndKey(model, "httpsEnabled");
		httpPortField.setModelAndKey(model, "httpPort");
		httpsPortField.setModelAndKey(model, "httpsPort");
		httpMonitorCheckBox.setModelAndKey(model,"httpMonitorEnanbled");

		// Both radio models of a pair share one key; TRUE marks the standard radio and FALSE the
		// individual one.
		httpStandardPortModel.setModelAndKey(model, "httpStandardPortEnabled", Boolean.TRUE);
		httpIndividualPortModel.setModelAndKey(model, "httpStandardPortEnabled", Boolean.FALSE);
		httpsStandardPortModel.setModelAndKey(model, "httpsStandardPortEnabled", Boolean.TRUE);
		httpsIndividualPortModel.setModelAndKey(model, "httpsStandardPortEnabled", Boolean.FALSE);

		httpStandardPortRadio.setModel(httpStandardPortModel);
		httpsStandardPortRadio.setModel(httpsStandardPortModel);
		httpIndividualPortRadio.setModel(httpIndividualPortModel);
		httpsIndividualPortRadio.setModel(httpsIndividualPortModel);

		model.getPropertyChangeFacade().addPropertyChangeListener(propertyChangeListener);

		InetAddressTreeDataNode selectedAddress;
		// Expects "availableAddresses" to be a non-null TreeDataNode; a root with at least one
		// child gets the tree drop-down, an empty root gets free-text entry.
		TreeDataNode treeDataNode = (TreeDataNode) model.get("availableAddresses");
		if (treeDataNode.getChildCount() > 0) {
			TreeSelectionField treeSelectionField = new TreeSelectionField();
			ipAddressSelectionModel = new IpAddressSelectionModel(treeDataNode);
			treeSelectionField.setTreeSelectionFieldModel(ipAddressSelectionModel);
			// Opens the popup fully expanded and keeps its size in the user's view configuration
			// under a key specific to this section.
			treeSelectionField.setExpandAllOnPopupShow(true);
			treeSelectionField.setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizePortsConfig",
					treeSelectionField.getUIScaleContext()));
			ipAddressSelectionModel.addSelectionListener(selectionListener);
			// Preselects the address already stored in the model by building a node from its name
			// and converting it to a tree path.
			selectedAddress = new InetAddressTreeDataNode((String) model.get("ipAddress"));
			ipAddressSelectionModel.setSelection(ipAddressSelectionModel.toTreePath(selectedAddress));
			ipAddressField = treeSelectionField;
		} else {
			// Fallback binds a plain text field directly to "ipAddress", so no selection model or
			// listener is involved.
			ipAddressField = new PanelStringField(model, "ipAddress");
		}

		buildLayout();
		refreshVisibility();
		// The master key accelerator is the only code here that makes the request-log panel
		// visible; buildLayout hides it.
		LNKeyStrokeManager.addKeyAccelerator(this, LNKeyStroke.MASTER_KEY,
				new ClientUserAction(context, Text.valueOf("showHTTPMonitorOption")) {
					@Override
					protected void doExecute(ActionEvent e) {
						requestLogPanel.setVisible(true);
					}
				});
	}

	@Override
	public void activate() {
		// The context is asserted non-null because the commit listener is registered on it.
		super.activate();
		assert context != null;
		context.addDPCommitListener(commitListener);

		keyStoreDescriptionSource.activate(model);
		refreshVisibility();
		// Only the tree selection field needs activation; the plain string field is bound through
		// the model and needs none.
		if (ipAddressField instanceof TreeSelectionField) {
			((TreeSelectionField) ipAddressField).activate();
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		assert context != null;
		// Removes the listener added in activate so a hidden section does not reload on later
		// commits.
		context.removeDPCommitListener(commitListener);
		keyStoreDescriptionSource.deactivate(model);
		if (ipAddressField instanceof TreeSelectionField) {
			((TreeSelectionField) ipAddressField).deactivate();
		}

	}

	@Override
	public Class<PortsConfigDPSectionModel> getDPSectionModelClass() {
		return PortsConfigDPSectionModel.class;
	}

	@Override
	public void setUsableComponents(boolean usable) {
		// The panels follow the usable flag directly; the HTTPS controls below also require the
		// ChangePortPermission.
		ipAddressPanel.setUsable(usable);
		httpPanel.setUsable(usable);
		httpsPanel.setUsable(usable);

		boolean changePortPermission = com.calnolio.permission.SecurityManager.current()
				.hasPermission(UserPermissions.ServerPermissions.ChangePortPermission);

		// These calls come after httpsPanel.setUsable, so for these four controls the
		// permission-aware value is the last one set.
		httpsCheckBox.setUsable(usable && changePortPermission);
		httpsStandardPortRadio.setUsable(usable && changePortPermission);
		httpsIndividualPortRadio.setUsable(usable && changePortPermission);
		httpsPortField.setUsable(usable && changePortPermission);

		requestLogPanel.setUsable(usable);

		refreshVisibility();
	}

	@Override
	public boolean shouldSetUsable(Usable aUsable, boolean usable) {
		if (aUsable == sslHelpLink)
			return true;
		return usable;
	}

	@NotNull
	@Override
	public UIText getTitle() {
		return portsTitle;
	}

	@Nullable
	@Override
	public HelpID getHelpID() {
		return HelpID.create("PortsConfigDPSection");
	}

	@Override
	public DetailPanelTitleComponent[] getTitleComponents() {
		// A new change-event title component is built on each call, with its change-event protocol
		// enabled.
		ChangeEventDetailPanelTitleComponent changeEventTitleComponent = new AdminClientChangeEventDetailPanelTitleComponent(context);
		changeEventTitleComponent.getTreeDataNode().setShowChangeEventProtocolEnabled();
		return new DetailPanelTitleComponent[] { changeEventTitleComponent };
	}

	/**
	 * Builds the panel layout.
	 */
	private void buildLayout() {
		// Restart notes are drawn bold red; refreshVisibility decides whether each one is shown.
		httpNoteLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		httpNoteLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);

		httpsNoteLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		httpsNoteLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);

		ipAddressNoteLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		ipAddressNoteLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);

		sslLoadLink.addActionListener(event -> loadKeyStore());
		sslHelpLink.addActionListener(event -> HelpManager.getInstance().showHelp(context, HelpID.create("HowToSSL")));

		// One ButtonGroup per protocol makes its two radios mutually exclusive, and the radio
		// models also receive the group.
		ButtonGroup radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(httpStandardPortRadio);
		radioButtonGroup.add(httpIndividualPortRadio);
		httpStandardPortModel.setGroup(radioButtonGroup);
		httpIndividualPortModel.setGroup(radioButtonGroup);

		radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(httpsStandardPortRadio);
		radioButtonGroup.add(httpsIndividualPortRadio);
		httpsStandardPortModel.setGroup(radioButtonGroup);
		httpsIndividualPortModel.setGroup(radioButtonGroup);


		// The request-log panel starts hidden; its toggle state is stored under the given key.
		requestLogPanel.add(0,0,httpMonitorCheckBox);
		requestLogPanel.setVisible(false);
		requestLogPanel.enableToggling("Ports_httpMonitorPanel");

		// Gives the checkbox at least the drop-down's height so both sit on an even row.
		bindingPortsCheckBox.setMinimumSize(new Dimension(0, ipAddressField.getPreferredSize().height));
		ipAddressPanel.add(0, 0, bindingPortsCheckBox);
		ipAddressPanel.add(1, 0, ipAddressField);
		// The note spans both columns and is centred beneath the checkbox and the address field.
		ipAddressPanel.add(0, 1, 2, 1, ipAddressNoteLabel, FormLayout.CENTER);
		ipAddressPanel.addColToFillIfSpaceAvailable(1);
		ipAddressPanel.enableToggling("Ports_ipAdressPanel");
		// Visibility is decided once from ChangePortPermission when the layout is built;
		// setUsableComponents controls only usability.
		ipAddressPanel.setVisible(
				com.calnolio.permission.SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ChangePortPermission));

		// Matches the individual radio's minimum height to the port field beside it.
		httpIndividualPortRadio.setMinimumSize(new Dimension(0, httpPortField.getPreferredSize().height));

		FormLayout formLayout = FormLayout.createEmbeddedDefault(httpInnerPanel);
		formLayout.add(0, 0, 2, 1, httpStandardPortRadio);
		formLayout.add(0, 1, httpIndividualPortRadio);
		formLayout.add(1, 1, httpPortField);
		formLayout.setVerticalGapBefore(httpIndividualPortRadio, FormGap.NO_GAP);

		httpPanel.add(0, 0, 2, 1, httpCheckBox);
		httpPanel.add(0, 1, FormLayout.createCheckBoxGapComponent());
		// Column 0 holds a gap of checkbox width, so the inner radio panel lines up under the
		// checkbox text.
		httpPanel.add(1, 1, httpInnerPanel, FormPanel.HORIZONTAL_FILL);
		httpPanel.add(0, 2, 2, 1, httpNoteLabel, FormLayout.CENTER);
		httpPanel.addColToFillIfSpaceAvailable(1);
		httpPanel.enableToggling("Ports_httpPanel");
		httpPanel.setVisible(
				com.calnolio.permission.SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ChangePortPermission));

		httpsIndividualPortRadio.setMinimumSize(new Dimension(0, httpsPortField.getPreferredSize().height));

		formLayout = FormLayout.createEmbeddedDefault(httpsInnerPanel);
		formLayout.add(0, 0, 2, 1, httpsStandardPortRadio);
		formLayout.add(0, 1, httpsIndividualPortRadio);
		formLayout.add(1, 1, httpsPortField);
		formLayout.setVerticalGapBefore(httpsIndividualPortRadio, FormGap.NO_GAP);

		// The certificate panel is drawn as a sub form inside the HTTPS panel.
		sslCertificatePanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
		httpsPanel.add(0, 0, 2, 1, httpsCheckBox);
		httpsPanel.add(0, 1, FormLayout.createCheckBoxGapComponent());
		httpsPanel.add(1, 1, httpsInnerPanel);
		httpsPanel.add(0, 2, 2, 1, sslCertificatePanel, FormLayout.BOTH_FILL);
		httpsPanel.add(0, 3, 2, 1, httpsNoteLabel, FormLayout.CENTER);
		httpsPanel.addColToFillIfSpaceAvailable(1);
		// Lets the certificate panel shrink when space runs short; the value 50 is passed
		// unchanged to the layout.
		httpsPanel.setRowToCrunchIfNecessary(sslCertificatePanel, 50);
		httpsPanel.setVerticalGapBefore(sslCertificatePanel, FormGap.GAP_BETWEEN_ROWS);
		// The HTTPS panel is gated by SslCertificatePermission, unlike the IP and HTTP panels,
		// which use ChangePortPermission.
		httpsPanel.setVisible(
				com.calnolio.permission.SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.SslCertificatePermission));

		// Rows appear top to bottom in this order, with the hidden request-log panel first.
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
		layout.addRow(requestLogPanel);
		layout.addRow(ipAddressPanel);
		layout.addRow(httpPanel);
		layout.addRow(httpsPanel);
	}

	/**
	 * Opens the KeyStoreDialog Dialog to load a KeyStore
	 */
	private void loadKeyStore() {
		// The dialog's OK can complete only after a keystore was built and validated, so a
		// non-canceled result carries a keystore.
		ResultMap keyStoreResultMap = KeyStoreDialog.showKeyStoreDialog(this, context);
		if (!keyStoreResultMap.wasDialogCanceled()) {
			LNKeyStore keyStore = (LNKeyStore) keyStoreResultMap.get("keyStore");

			// For a self-signed keystore the user decides whether to trust its certificate for the
			// admin client's HTTP host; the answer is stored before "sslKeyStore".
			if (keyStore.isSelfSigned()) {
				boolean trustCertificate = TrustCertificateDialogCreator.showDialog(context, keyStore.getCertificate(),
						SarahAdminClientConfig.getInstance().getHttpHost());
				model.set("httpsTrustCertificate", trustCertificate);
			}
			// Setting "sslKeyStore" fires the listener, which copies the description and refreshes
			// visibility.
			model.set("sslKeyStore", keyStore);
		}
	}

	/**
	 * Refresh visibility of components
	 */
	private void refreshVisibility() {
		// IP-Address
		ipAddressField.setVisible((Boolean) model.get("bindingPortsEnabled"));

		// HTTP
		httpInnerPanel.setVisible((Boolean) model.get("httpEnabled"));
		// The refresh casts each flag to Boolean, so these model keys must hold Boolean values.
		httpsInnerPanel.setVisible((Boolean) model.get("httpsEnabled"));
		// The port field shows only for the individual choice; for example, with
		// "httpStandardPortEnabled" TRUE it is hidden.
		httpPortField.setVisible(!(Boolean) model.get("httpStandardPortEnabled"));
		httpsPortField.setVisible(!(Boolean) model.get("httpsStandardPortEnabled"));

		// Certificates
		sslCertificatePanel.setVisible((Boolean) model.get("httpsEnabled"));

		// Separate Notes
		httpNoteLabel.setVisible((Boolean) model.get("httpRelevantDataChanged"));
		// Each note follows its own change flag, so the HTTP and HTTPS notes can appear
		// independently.
		httpsNoteLabel.setVisible((Boolean) model.get("httpsRelevantDataChanged"));
		ipAddressNoteLabel.setVisible((Boolean) model.get("ipAddressRelevantDataChanged"));
		// Pushes the model value into the checkbox on every refresh.
		httpMonitorCheckBox.setSelected((Boolean)model.get("httpMonitorEnanbled"));

		boolean keyStoreLoaded = model.get("sslKeyStore") != null;

		// The certificate panel is cleared and rebuilt on every refresh, so repeated calls never
		// stack duplicate links or editors.
		sslCertificatePanel.removeAll();

		FormLayout formLayout = FormLayout.createEmbeddedDefault(sslCertificatePanel);
		formLayout.add(0, 0, sslLoadLink);
		formLayout.add(1, 0, sslHelpLink, FormLayout.HORIZONTAL_FILL);

		if (keyStoreLoaded) {
			// The description editor gets its own row beneath both links only after a keystore is
			// loaded.
			formLayout.add(0, 1, 2, 1, keyStoreEditorScrollPane, FormLayout.HORIZONTAL_FILL);
		}
		formLayout.addRowToFillIfSpaceAvailable(0);
		formLayout.addColumnToFillIfSpaceAvailable(1);

		// The editor is also hidden when no keystore exists, matching its absence from the layout.
		keyStoreEditorScrollPane.setVisible(keyStoreLoaded);

		// Revalidation makes the layouts pick up the visibility changes and the rebuilt
		// certificate panel.
		ipAddressPanel.revalidate();
		httpPanel.revalidate();
		httpsPanel.revalidate();
	}

	/**
	 * This Tree Selection Model will be used to select an InetAddress
	 */
	private final static class IpAddressSelectionModel extends DefaultTreeSelectionFieldModel {

		/**
		 * Wraps the address tree for the drop-down; the validator refuses a path that is null or
		 * does not end in an InetAddressTreeDataNode and shows an error asking for an IP address.
		 */
		private IpAddressSelectionModel(@NotNull final TreeDataNode ipAddresses) {
			super(new TreeDataNodeViewModel(ipAddresses), new NodeFormatModel(), null, false);
			this.setSelectionValidator(selectionPath -> {
				if (selectionPath.getTreePath() == null
						|| !(selectionPath.getTreePath().getLastPathComponent() instanceof InetAddressTreeDataNode)) {
					throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie eine IP-Adresse!"));
				}
			});
		}
	}

	/**
	 * This Tree Data Model will be used to view a tree
	 */
	private final static class TreeDataNodeViewModel extends AbstractLNTreeTableViewModel {

		/**
		 * Read-only, single-column adapter that exposes a TreeDataNode hierarchy to the tree
		 * selection field.
		 */
		private TreeDataNodeViewModel(final TreeDataNode rootNode) {
			super(rootNode);
		}

		@Override
		protected boolean setDataItem(Object object, int i, Object object1) {
			// Editing cells is not supported; any write throws.
			throw new UnsupportedOperationException();
		}


		@Override
		public Object getParent(Object object) {
			return ((TreeDataNode) object).getParent();
		}

		@Override
		public Object getChild(Object object, int i) {
			return ((TreeDataNode) object).getChild(i);
		}

		@Override
		public int getChildCount(Object object) {
			return ((TreeDataNode) object).getChildCount();
		}

		@Override
		public int getIndexOfChild(Object object, Object object1) {
			return ((TreeDataNode) object).getIndexOfChild((TreeDataNode) object1);
		}


		@Override
		public boolean isLeaf(Object object) {
			// A node counts as a leaf when it has no children.
			return((TreeDataNode)object).getChildCount() == 0;
		}

		@Override
		public Object getDataItem(Object object, int i) {
			// Every column returns the node itself; the NodeFormatModel given in
			// IpAddressSelectionModel renders it.
			return object;
		}


		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getColumnLabelRowCount() {
			// No column label rows, so the drop-down shows no header.
			return 0;
		}

		@Override
		public Object getColumnLabel(int i, int i1) {
			return null;
		}
	}

	/**
	 * This Dialog will be used to select a Keystore
	 */
	private final static class KeyStoreDialog {

		/**
		 * The panel contains all UI-elements used for keystore definition. Its minimum size is
		 * enlarged whenever the UI scale context changes.
		 */
		private final LNPanel contentPanel = new LNPanel() {
			// When the UI scale changes, the minimum size is scaled and padded by 75 in each
			// direction; for example, if scaleValue maps a width of 400 to 600, the new minimum
			// width is 675.
			@Override
			public void uiScaleContextChanged(UIScaleContext newContext) {
				super.uiScaleContextChanged(newContext);
				Dimension prefSize = contentPanel.getMinimumSize();
				contentPanel.setMinimumSize(new Dimension(newContext.scaleValue(prefSize.width) + 75, newContext.scaleValue(prefSize.height) + 75));
			}
		};

		// ---------------------------------------------
		// instance members
		private final UIContext uiContext;

		/*
		 * Members related to the contentPanel-UI-components.
		 */
		private final FormPanel keyStorePanel = new FormPanel(UIText.DE("SSL-Zertifikatsspeicher"), true);
		private final FormPanel chainPanel = new FormPanel(UIText.DE("Zertifikatskette"), true);
		private final LNPasswordField keyStorePasswordField = new LNPasswordField();
		private final LNPasswordField privateKeyPasswordField = new LNPasswordField();
		private final StringField keyStorePathField = new StringField();
		private final LNButton loadKeyStoreButton = LNButtonFactory.createButtonSelection(UIText.DE("SSL-Server-Zertifikat laden"));
		private final LNButton addCertificateButton = LNButton
				.createToolbarButton(Text.NIL, Symbol.ADD_16, UIText.DE("Zertifikat hinzuf\u00fcgen"));
		private final LNButton removeCertificateButton = LNButton
				.createToolbarButton(Text.NIL, Symbol.DELETE_16, UIText.DE("Zertifikat entfernen"));
		private final LNButton sortCertificatesButton = LNButton
				.createToolbarButton(Text.NIL, Symbol.SORT_16, UIText.DE("Zertifikate sortieren"));
		private final Sheet certificateSheet = new Sheet();
		private final SheetTable certificateSheetTable = new SheetTable(certificateSheet);

		/**
		 * The list is the source of truth for the extra chain certificates; the sheet is rebuilt
		 * from it, and its order is the chain order given to LNKeyStore.
		 */
		private final List<CertificateEntry> certificates = new ArrayList<>();

		/**
		 * Set by validateAndLoadKeyStore, even on an attempt that later fails a check, so callers
		 * must check for cancel before using it.
		 */
		private LNKeyStore keyStore = null;

		/*
		 * listeners
		 */
		private final LNTableSelectionListener tableSelectionListener = new LNTableSelectionListener() {
			@Override
			public void selectionWillChange(LNTableSelectionEvent event) {
				//nothing to do
			}

			@Override
			public void selectionChanged(LNTableSelectionEvent event) {
				updateButtonStates();
			}
		};

		/**
		 * Displays the dialog.
		 *
		 * @param owner     owner of the dialog
		 * @param uiContext Ui context for the dialog
		 * @return result map containing the selected keystore
		 */
		private static ResultMap<String> showKeyStoreDialog(XComponent owner, UIContext uiContext) {
			// Reads the dialog's state after show returns: the cancel flag plus the last keystore
			// built, stored under "keyStore".
			KeyStoreDialog keyStoreDialog = new KeyStoreDialog(uiContext);
			XWindow ownerWindow = owner.getXWindowOrNull();

			XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext)
					.title(UIText.DE("SSL-Server-Zertifikat laden"))
					.content(keyStoreDialog.contentPanel)
					.owner(ownerWindow)
					.background(ColorStore.ALICE_BLUE)
					.onCommit(keyStoreDialog::runIfKeyStoreValid)
					.create();

			dialog.show();

			ResultMap<String> resultMap = new ResultMap<>(dialog.isCanceled());
			resultMap.set("keyStore", keyStoreDialog.keyStore);
			return resultMap;
		}

		/**
		 * On failure the OK runnable is skipped and the dialog stays open, with the error already
		 * shown by the validation.
		 */
		private void runIfKeyStoreValid(Runnable okRunnable) {
			if (validateAndLoadKeyStore()) {
				okRunnable.run();
			}
		}

		/**
		 * Builds the layout and initializes the certificate table.
		 *
		 * @param uiContext ui context
		 */
		private KeyStoreDialog(UIContext uiContext) {
			// The layout is built before the table is initialised, since refreshCertificateSheet
			// fills the sheet already placed in chainPanel.
			this.uiContext = uiContext;
			buildLayout();
			initCertificateTable();
		}

		/**
		 * Builds layout. Creates all UI components.
		 */
		private void buildLayout() {

			keyStorePanel
					.add(0, 0, LNLabel.createCaption(UIText.DE("SSL-Zertifikatsspeicher:")), FormLayout.LABEL_WEST);
			keyStorePanel.add(1, 0, keyStorePathField, FormLayout.HORIZONTAL_FILL);
			keyStorePanel.add(2, 0, loadKeyStoreButton);
			keyStorePanel.add(0, 1, LNLabel.createCaption(UIText.DE("Kennwort des SSL-Zertifikatsspeichers:")),
					FormLayout.LABEL_WEST);
			keyStorePanel.add(1, 1, keyStorePasswordField);
			keyStorePanel.add(0, 2, LNLabel.createCaption(UIText.DE("Kennwort des privaten Schl\u00fcssels:")),
					FormLayout.LABEL_WEST);
			keyStorePanel.add(1, 2, privateKeyPasswordField);
			keyStorePanel.addColToFillIfSpaceAvailable(1);

			final UITextBlock chainDescriptionText = UITextBlock.DE(
					"Damit eine SSL verschl\u00fcsselte Verbindung aufgebaut werden kann, muss die Zertifikatskette bis zu einem " +
							"installierten Stammzertifikat angegeben werden. Sollten sich die daf\u00fcr ben\u00f6tigten Zertifikate nicht im oben " +
							"angegebenen Zertifikatsspeicher befinden, k\u00f6nnen die fehlenden Zertifikate hier angegeben werden.\n\n" +
							"Die Zertifikate k\u00f6nnen sowohl DER-bin\u00e4r-kodiert als auch Base64-kodiert vorliegen.");
			MultiLineLabel chainDescriptionLabel = new MultiLineLabel(chainDescriptionText);
			chainPanel.add(0, 0, 4, 1, chainDescriptionLabel, FormPanel.HORIZONTAL_FILL);

			chainPanel.add(0, 1, certificateSheetTable, FormPanel.NORTHWEST);
			chainPanel.add(1, 1, addCertificateButton, FormPanel.NORTHWEST);
			chainPanel.add(2, 1, removeCertificateButton, FormPanel.NORTHWEST);
			chainPanel.add(3, 1, sortCertificatesButton, FormPanel.NORTHWEST);
			chainPanel.addColToFillIfSpaceAvailable(3);
			chainPanel.addRowToFillIfSpaceAvailable(1);

			VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefaultFillLastRow(contentPanel);
			layout.addRow(keyStorePanel);
			layout.addRow(chainPanel);

			contentPanel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));

			// A canceled file chooser returns null and leaves the path field unchanged.
			loadKeyStoreButton.addActionListener(event -> {
				File keyFile = LisaFileSupport.displayOpenFileChooser(LisaFileSupport.KEYSTORE_FILE_FILTER,
						UIText.DE("SSL-Zertifikatsspeicher w\u00e4hlen"), contentPanel.getXWindow());
				if (keyFile != null) keyStorePathField.setText(keyFile.getAbsolutePath());
			});

			// Button states are recomputed after every add or remove because the certificate count
			// decides them.
			addCertificateButton.addActionListener(event -> {
				addCertificate();
				updateButtonStates();
			});
			removeCertificateButton.addActionListener(event -> {
				removeCertificate();
				updateButtonStates();
			});
			sortCertificatesButton.addActionListener(event -> sortCertificates());

			// Selection changes in the table also recompute the button states, since removing
			// needs a focused row.
			certificateSheetTable.getSelectionModel().addSelectionListener(tableSelectionListener);
			updateButtonStates();
		}

		private void initCertificateTable() {
			// The sheet has a single column, filled with CertificateEntry objects shown through
			// toString.
			certificateSheet.addColumn();
			certificateSheetTable.setAutoCalcPreferredColumnWidth(true);
			refreshCertificateSheet();
		}

		/**
		 * Rebuilds every row from the list; an empty list shows one placeholder row instead.
		 */
		private void refreshCertificateSheet() {
			certificateSheet.removeAllRows();
			for (CertificateEntry certificate : certificates) {
				certificateSheet.addRow().setValue(certificate);
			}
			if (certificates.isEmpty()) {
				certificateSheet.addRow().setValue(UIText.DE("Keine Zertifikate geladen"));
			}
			certificateSheet.fireSheetChanged();
		}

		/**
		 * Validates input parameters and creates an {@link LNKeyStore} from input.<br> This method
		 * checks if the designated <code>File</code> for the keystore exists.<br> It creates a new
		 * <code>LNKeyStore</code> with the supplied values. The created Keystore will be set to the
		 * privately held reference.<br> The Keystore will also be validated if it can be used for
		 * <b>SSL-Verschlüsselung</b>.<br>
		 *
		 * @return <code>true</code> if the Keystore was successfully created and validated
		 */
		private boolean validateAndLoadKeyStore() {
			try {
				String selectedPath = keyStorePathField.getText();

				// An empty path stops with an error before any file access.
				if (selectedPath == null || selectedPath.isEmpty()) {
					LNOptionPane.showErrorMessage(contentPanel, UIText.DE("SSL-Server-Zertifikat laden"),
							UIText.DE("Bitte w\u00e4hlen Sie einen Zertifikatsspeicher aus!"));
					return false;
				} else {
					File keyStoreFile = new File(selectedPath);
					if (!keyStoreFile.exists()) {
						LNOptionPane.showErrorMessage(contentPanel, UIText.DE("SSL-Server-Zertifikat laden"),
								UIText.textDE("Die angegebene Datei '%1' wurde nicht gefunden!").param("%1", Text.valueOf(keyStoreFile.getName())).build());
						return false;
					}
					// The whole file is read into memory and parsed by LNKeyStore rather than by
					// path.
					final byte[] keyStoreBytes = FileSupport.loadBytes(keyStoreFile);

					// create keyStore and check if it can be used for ssl encryption
					keyStore = new LNKeyStore(keyStoreBytes, LNKeyStore.getKeystoreType(keyStoreFile.getName()),
							keyStorePasswordField.getPasswordString().toCharArray(),
							privateKeyPasswordField.getPasswordString().toCharArray(),
							getCertificateChain());

					// A keystore not issued for SSL server use is refused, and its certificate
					// description is shown in the message.
					if (!keyStore.isSSLServerCertificate()) {
						LNOptionPane.showErrorMessage(contentPanel, UIText.DE("SSL-Server-Zertifikat laden"),
								UITextBlock
										.textDE("Das angegebene Zertifikat kann nicht f\u00fcr die SSL-Verschl\u00fcsselung benutzt werden, " +
												"da es f\u00fcr einen anderen Zweck ausgestellt wurde!\n%1")
										.param("%1", keyStore.getCertificateDescription()).build());
						return false;
					}

					// Last step: checking the certificate chain; a keystore that passes every
					// check lets the method return true.
					keyStore.validateCertificateChain();
				}
			} catch (IOException e) {
				// IO errors go to the exception dialog with full details, while keystore
				// validation errors show only their message.
				LNExceptionDialogCreator.newDialog(uiContext)
						.withTitle(UIText.DE("SSL-Server-Zertifikat laden"))
						.withMessage(UIText.DE("Beim Laden des Zertifikatsspeichers ist folgender Fehler aufgetreten:"))
						.withThrowable(e)
						.show();
				return false;
			} catch (LNKeyStoreNotValidException e) {
				LNOptionPane.showErrorMessage(contentPanel, UIText.DE("SSL-Server-Zertifikat laden"),
						LNException.getMessageDataFrom(e));
				return false;
			}
			return true;
		}

		/**
		 * Copies the certificates into an array in list order, so sorting the list changes the
		 * chain order.
		 */
		private Certificate[] getCertificateChain() {
			Certificate[] chain = new Certificate[certificates.size()];
			for (int i = 0; i < certificates.size(); i++) {
				chain[i] = certificates.get(i).getCertificate();
			}
			return chain;
		}

		private void updateButtonStates() {
			// Remove needs a focused cell and real certificates, since the placeholder row can be
			// focused on an empty list; sort needs at least two, so with one certificate it is
			// disabled.
			LNTableCell focusedCell = certificateSheetTable.getSelectionModel().getSelection().getFocusedCell();
			removeCertificateButton.setUsable(focusedCell != null && !certificates.isEmpty());
			sortCertificatesButton.setUsable(certificates.size() > 1);
		}

		private void addCertificate() {
			// Nothing happens when the chooser is canceled.
			File file = LisaFileSupport.displayOpenFileChooser(LisaFileSupport.CERTIFICATE_FILE_FILTER, UIText.DE("Zertifikat laden"),
					contentPanel.getXWindow());
			if (file == null) return;
			try {
				byte[] bytes = FileSupport.loadBytes(file);
				// The standard X.509 CertificateFactory reads both DER and Base64-encoded
				// certificates; the result is stored as an X509Certificate.
				Certificate certificate = CertificateFactory.getInstance("X509")
						.generateCertificate(new ByteArrayInputStream(bytes));
				certificates.add(new CertificateEntry((X509Certificate) certificate));
				refreshCertificateSheet();
			} catch (IOException | CertificateException e) {
				LNExceptionDialogCreator.newDialog(uiContext)
						.withTitle(UIText.DE("Zertifikat laden"))
						.withMessage(UIText.DE("Beim Laden des Zertifikates ist folgender Fehler aufgetreten"))
						.withThrowable(e)
						.show();
			}
		}

		private void removeCertificate() {
			// The focused row index serves as the list index, because sheet rows mirror the list
			// in order.
			LNTableCell focusedCell = certificateSheetTable.getSelectionModel().getSelection().getFocusedCell();
			if (focusedCell != null) {
				certificates.remove(focusedCell.getRow());
				refreshCertificateSheet();
			}
		}

		private void sortCertificates() {
			// The sort dialog gets the current list; only a confirmed dialog replaces it with the
			// returned "sortedChildren".
			ResultMap resultMap = new SortingDialogCreator.Builder().setUiContext(uiContext).setElements(certificates)
					.setAlwaysAlphabeticallySortingAvailable(false).show();
			if (!resultMap.wasDialogCanceled()) {
				certificates.clear();
				//noinspection unchecked
				certificates.addAll((Collection<CertificateEntry>) resultMap.get("sortedChildren"));
				refreshCertificateSheet();
			}
		}

	}

	/**
	 * Wraps a certificate so the sheet and the sort dialog can show it by the common name from its
	 * subject.
	 */
	private static final class CertificateEntry {

		private final X509Certificate certificate;

		private CertificateEntry(X509Certificate certificate) {
			this.certificate = certificate;
		}

		/**
		 * @return the 'certificate'.
		 */
		Certificate getCertificate() {
			return this.certificate;
		}

		@Override
		public String toString() {
			// Extracts the common name from the subject DN string and formats it for display.
			return DisplayDataFormatContextManager.toDisplayString(BouncyCastleUtils.getCommonNameFromString(certificate.getSubjectDN().toString()));
		}
	}
}
