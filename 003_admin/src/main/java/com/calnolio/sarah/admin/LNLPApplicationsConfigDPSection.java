/*
 * Builds and runs a detail-panel section for editing launch settings: the server address clients
 * use, an optional index file, desktop-link permissions for two client applications, and a list of
 * other hosting servers. The constructor lays out the widgets, and initDPSection later binds them
 * to the section model by key, so the section must be initialized before model-driven refreshes
 * run. Model property changes flow back through propertyListener into refreshControls and
 * refreshIndexFileVisibility, which rewrite labels, link texts and visibility. Link actions copy
 * URLs, open them in a browser, or probe the configured server over HTTP and report the outcome in
 * a dialog.
 */
package com.calnolio.sarah.admin;

import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.field.HTTPHostField;
import com.calnolio.lisa.widgets.field.RestrictedPanelStringField;
import com.calnolio.lisa.widgets.field.RestrictedStringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.config.SarahClientConfig;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.Util;
import ln.base_util.exception.NotSupportedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own Usable.Callback, so every panel built with this as callback asks shouldSetUsable
 * before changing a widget's usable state.
 */
public class LNLPApplicationsConfigDPSection extends NonScrollingDPSection implements Usable.Callback {

	/**
	 * Top panel holding the code-base choice and the index-file options; passing this as callback
	 * routes its usability decisions through shouldSetUsable.
	 */
	private final FormPanel generalPanel = new FormPanel(UIText.DE("CalnoLio.Financial OLAP Server"), true, this);
	/**
	 * Assigned in createTabManager during construction and holds the two ClientTab instances
	 * below.
	 */
	private DPSectionTabManager tabManager;
	private final ClientTab financialClientTab = new ClientTab(ClientApplication.FINANCIAL_CLIENT);
	private final ClientTab adminClientTab = new ClientTab(ClientApplication.ADMIN_CLIENT);
	/**
	 * Shown only when the license has the cloud router module; see initDPSection.
	 */
	private final FormPanel hostingPanel = new FormPanel(UIText.DE("CalnoLio-Server Hosting"), true);
	private final PanelCheckBox hostingCheckBox = new PanelCheckBox(UIText.DE("CalnoLio-Server Hosting"));
	/**
	 * Both radio models bind to the same model key useServerIP, one for true and one for false, so
	 * selecting either button writes that boolean.
	 */
	private final PanelRadioButtonModel ipRadioModel = new PanelRadioButtonModel();
	private final PanelRadioButtonModel customRadioModel = new PanelRadioButtonModel();

	private final LNRadioButton ipRadioButton = new LNRadioButton(UIText.DE("IP-Adresse verwenden"));
	private final LNRadioButton customRadioButton = new LNRadioButton(UIText.DE("Individuell"));
	/**
	 * serverNameValidator is a static field, so it is already set when this instance initializer
	 * runs, even though it is declared further down.
	 */
	private final RestrictedPanelStringField serverNameField = new RestrictedPanelStringField(serverNameValidator);

	private final LNHyperlink testConnectionLink = new LNHyperlink(UIText.DE("Verbindung testen"));
	/**
	 * Probes the chosen server by sending a GET to its REST goto endpoint and shows a warning,
	 * info or error dialog depending on the result.
	 */
	private ActionListener testConnectionListener = event -> {
		String path = "/program/v1/goto/LNSA";
		boolean useServerIP = model.get("useServerIP");
		// Takes the address from ipAddress when useServerIP is true and from serverName otherwise;
		// port and SSL flag come from the client's own configured host.
		String serverAddress = useServerIP ? (String) model.get("ipAddress") : (String) model.get("serverName");
		HTTPHost clientHost = SarahClientConfig.getSarahClientConfigInstance().getHttpHost();
		ProxyConfig proxyConfig = SarahClientConfig.getSarahClientConfigInstance().getLnProxyConfig();
		HTTPHost probe = new HTTPHost(serverAddress, clientHost.getPort(), clientHost.isSSL());

		URI uri;
		try {
			String restEndpoint = probe.getURL();
			URI baseEndpoint = URI.create(restEndpoint);
			uri = baseEndpoint.resolve("/rest" + path);
		} catch (Exception e) {
			assert context != null;
			UIText message = UIText.textDE("Der Server '%1' konnte nicht gefunden werden!")
					.param("%1", Text.safeValueOf(probe.getHost()))
					.build();
			LNExceptionDialogCreator.newDialog(context)
					.withTitle(UIText.DE("Verbindung testen"))
					.withMessage(message)
					.withThrowable(e)
					.show();
			return;
		}

		// Try-with-resources closes the response on every path; the no-cache headers keep a cached
		// reply from masking the server's current state.
		try (Response r = Request.GET(uri).proxy(proxyConfig.toProxySettings()).connectTimeout(Timeouts.DEFAULT_TIMEOUT)
				.header("Pragma", "no-cache")
				.header("Cache-Control", "no-cache,no-store,no-transform")
				.sendAndWait()) {
			// An error status still means the server answered, so it is reported as a warning that
			// includes the status text, not as a connection error.
			if (r.status().isError()) {
				Data message = UITextBlock.textDE("Die Verbindung zum Server wurde hergestellt, der Server liefert jedoch eine Fehlermeldung:\n%1")
						.param("%1", Text.safeValueOf(r.status().toString()))
						.build();
				LNOptionPane.showWarningMessage(
						this.getXWindow(),
						UIText.DE("Verbindung testen"),
						message);
			} else {
				UIText message = UIText.DE("Die Verbindung zum Server konnte erfolgreich hergestellt werden!");
				LNOptionPane.showInformationMessage(
						this,
						UIText.DE("Verbindung testen"),
						message);
			}
		} catch (ClientException e) {
			SocketIOException cause = SocketIOException.fromClientException(e, probe);
			Data message = LNException.getMessageDataFrom(cause);
			LNOptionPane.showErrorMessage(this, UIText.DE("Verbindung testen"), message);
		}
	};

	/**
	 * Text is set to the model's indexURL in refreshControls; clicking opens that text as a URL.
	 */
	private final LNHyperlink indexUrlLink = new LNHyperlink();
	private final LNHyperlink copyUrlLink = new LNHyperlink(UIText.DE("Als Link kopieren"));
	/**
	 * Placeholder shown in place of the URL row when the index file is disabled, so the row keeps
	 * its height.
	 */
	private final LNLabel noIndexLabel = new LNLabel(Text.valueOf(" "));
	private final PanelCheckBox indexFileCheckBox = new PanelCheckBox(UIText.DE("Index-Datei aktivieren"));
	private final LNLabel indexUrlCaption = LNLabel.createCaption(UIText.DE("URL:"));
	private final ListEditor otherServersEditor = new ListEditor();

	/**
	 * Copies the index URL text; the source check ignores events from any other component this
	 * listener might be attached to.
	 */
	private ActionListener copyLinkListener = event -> {
		if (event.getSource() == copyUrlLink) {
			copyLinkToClipboard(indexUrlLink);
		}
	};

	/**
	 * Last value passed to setUsableComponents; refreshControls combines it with the radio choice
	 * to decide whether the server name can be edited.
	 */
	private boolean usable;

	private final MultiLineLabel serverNameHint = new MultiLineLabel(UIText.DE("Bitte geben Sie den Servername ohne Protokoll an."));

	private PropertyChangeListener propertyListener = event -> {
		// Switching to the IP address clears any typed server name, so a stale custom name is not
		// kept once it is no longer used.
		if (Util.equals(event.getPropertyName(), "useServerIP")
				&& (Boolean) event.getNewValue()) {
			model.set("serverName", null);
		} else if (Util.equals(event.getPropertyName(), "indexFileEnabled")) {
			refreshIndexFileVisibility();

		}
		// Runs after every model property change, so the IP label, server name state and URL text
		// always follow the model.
		refreshControls();
	};

	private final DPCommitListener commitListener = new DPCommitListener() {
		public void committed(DPSectionModel model, boolean indexValuesMayHaveChanged) {
			// Only reloads the whole detail panel when the commit may have changed index values;
			// otherwise a commit leaves the panel untouched.
			if (indexValuesMayHaveChanged) {
				model.getContext().refreshDetailPanel();
			}
		}

		public void aborted(DPSectionModel model) {}
	};

	public LNLPApplicationsConfigDPSection() {
		buildComponents();
	}

	public void initDPSection() {
		// Must run after the model exists; each binding writes widget edits to the named model key
		// and reads it back.
		serverNameField.setModelAndKey(model, "serverName");
		ipRadioModel.setModelAndKey(model, "useServerIP", true);
		customRadioModel.setModelAndKey(model, "useServerIP", false);
		ipRadioButton.setModel(ipRadioModel);
		customRadioButton.setModel(customRadioModel);
		indexFileCheckBox.setModelAndKey(model, "indexFileEnabled");
		model.getPropertyChangeFacade().addPropertyChangeListener(propertyListener);

		// The hosting panel stays hidden unless the license includes the cloud router module,
		// although its controls are still bound.
		boolean hostingLM = SarahAccessBridge.getInstance().getLicense().getLicenseModules().contains(LicenseModule.CLOUD_ROUTER);
		hostingPanel.setVisible(hostingLM);
		hostingCheckBox.setModelAndKey(model, "isHostingServer");
		// Tabs receive the model before tabManager.initDPSection, because each tab's initDPSection
		// binds its checkbox to this model.
		financialClientTab.setModel(model);
		adminClientTab.setModel(model);
		tabManager.initDPSection(this);
		// The editor edits the host list stored under serverGroupHostList in the same model.
		otherServersEditor.setModel(new HostListEditorModel(model));
	}

	public Class<? extends DPSectionModel> getDPSectionModelClass() {
		return LNLPApplicationsConfigDPSectionModel.class;
	}

	public void setUsableComponents(boolean usable) {
		generalPanel.setUsable(usable);
		hostingPanel.setUsable(usable);
		// tabManager is only assigned in createTabManager, so this guard skips the tabs while it
		// is still null.
		if (tabManager != null) {
			tabManager.setUsable(usable);
		}

		this.usable = usable;
		// Recomputed here because the server name field's state depends on both usable and
		// useServerIP.
		refreshControls();
	}

	public void activate() {
		super.activate();
		assert context != null;
		// Registered on activate and removed on deactivate, so commits are only handled while the
		// section is active.
		context.addDPCommitListener(commitListener);
		refreshControls();
		refreshIndexFileVisibility();
		tabManager.activate();
	}

	public void deactivate() {
		super.deactivate();
		assert context != null;
		context.removeDPCommitListener(commitListener);
		tabManager.deactivate();
	}

	public boolean shouldSetUsable(Usable usable, boolean baseUsable) {
		// path links are NOT usable even if overall usable
		if (usable == testConnectionLink || usable == indexUrlLink || usable == copyUrlLink) {
			// Link widgets get the inverse of the panel's state: active when the panel is not
			// usable and inactive while it is editable.
			return !baseUsable;
		}
		return baseUsable;
	}

	@NotNull
	public Data getTitle() {
		return UIText.DE("CalnoLio-Launch-Protokoll");
	}

	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("LNLPApplicationsConfigDPSection");
	}

	private void buildGeneralPanel() {
		// The ButtonGroup makes the two radio buttons mutually exclusive, and the models receive
		// the same group so their selection follows it.
		ButtonGroup group = new ButtonGroup();
		group.add(ipRadioButton);
		group.add(customRadioButton);

		ipRadioModel.setGroup(group);
		customRadioModel.setGroup(group);

		// Fake preferred size lets the wrapping hint take its width from the layout instead of
		// widening the form to its text.
		serverNameHint.setFakePreferredSize(true, false);

		InnerFormPanel ifpCodeBase = new InnerFormPanel();

		FormLayout flCodeBase = FormLayout.createEmbeddedDefault(ifpCodeBase);

		// keep the radio button at least as tall as the server name field next to it
		customRadioButton.setMinimumSize(new Dimension(0, serverNameField.getPreferredSize().height));

		flCodeBase.add(0, 0, LNLabel.createCaption(UIText.DE("Code Base:")), FormLayout.LABEL_WEST);
		flCodeBase.add(1, 0, 2, 1, ipRadioButton, FormLayout.HORIZONTAL_FILL);
		flCodeBase.add(1, 1, customRadioButton);
		flCodeBase.add(2, 1, serverNameField, FormLayout.HORIZONTAL_FILL);
		flCodeBase.add(2, 2, serverNameHint, FormLayout.HORIZONTAL_FILL);
		flCodeBase.add(1, 3, 2, 1, testConnectionLink);
		flCodeBase.setVerticalGapBefore(customRadioButton, FormGap.NO_GAP);
		flCodeBase.setVerticalGapBefore(serverNameHint, FormGap.NO_GAP);
		// The server name column takes any spare width, so the field grows with the panel.
		flCodeBase.addColumnToFillIfSpaceAvailable(serverNameField);

		MultiLineLabel indexFileTip = new MultiLineLabel(
				UIText.DE("Wenn Sie die Index-Datei aktivieren, stellt der Server " +
						"eine Übersicht über die auf dem Server vorhandenen " +
						"Datenbanken bereit."));
		indexFileTip.setFakePreferredSize(true, false);

		InnerFormPanel ifpIndexFile = new InnerFormPanel();
		FormLayout flIndexFile = FormLayout.createEmbeddedDefault(ifpIndexFile);

		flIndexFile.add(0, 0, indexFileCheckBox, FormLayout.NORTHWEST);
		flIndexFile.add(1, 0, 4, 1, indexFileTip, FormLayout.HORIZONTAL_FILL);
		flIndexFile.add(1, 1, indexUrlCaption);
		flIndexFile.add(2, 1, indexUrlLink);
		flIndexFile.add(3, 1, copyUrlLink);
		flIndexFile.add(4, 1, noIndexLabel);
		// Column 3 of the index row takes the spare width, keeping caption, URL and copy link
		// packed to the left.
		flIndexFile.addColumnToFillIfSpaceAvailable(3);

		flIndexFile.setVerticalGapBefore(indexFileTip, FormGap.GAP_BETWEEN_ROWS);
		flIndexFile.setHorizontalGapBefore(copyUrlLink, FormGap.GAP_BETWEEN_COLUMNS);
		flIndexFile.setHorizontalGapBefore(indexFileTip, FormGap.GAP_BETWEEN_COLUMNS);

		generalPanel.add(0, 0, ifpCodeBase, FormLayout.HORIZONTAL_FILL);
		generalPanel.add(0, 1, ifpIndexFile, FormLayout.HORIZONTAL_FILL);
		generalPanel.addColToFillIfSpaceAvailable(0);
		// Lets the user collapse the panel; the string is the key under which that toggled state
		// is kept.
		generalPanel.enableToggling("LNLPApplications_generalPanel");
	}

	/**
	 * The tab manager builds each tab's UI here, before buildComponents adds its component to the
	 * layout.
	 */
	private void createTabManager() {
		tabManager = new DPSectionTabManager(financialClientTab, adminClientTab);
		tabManager.initUI();
	}

	private void buildOtherServersPanel() {
		MultiLineLabel otherServersTip = new MultiLineLabel(
				UIText.DE("Bitte geben Sie die anderen Server mit Protokoll und ggf. Port an."));
		otherServersTip.setFakePreferredSize(true, false);

		hostingPanel.add(0, 0, 2, 1, hostingCheckBox);
		hostingPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Andere Server:")), FormLayout.NORTHWEST);
		hostingPanel.add(1, 1, otherServersEditor, FormLayout.BOTH_FILL);
		hostingPanel.add(1, 2, otherServersTip, FormLayout.HORIZONTAL_FILL);
		hostingPanel.addColToFillIfSpaceAvailable(1);
	}

	private void buildComponents() {
		// Listeners are attached before the panels are built, so they are in place as soon as the
		// links are shown.
		copyUrlLink.addActionListener(copyLinkListener);
		indexUrlLink.addActionListener(new OpenUrlListener());
		testConnectionLink.addActionListener(testConnectionListener);

		// Tabbing into the radio group moves focus to whichever button is selected.
		RadioFocusLinker.linkRadioFocus(ipRadioButton, customRadioButton);

		buildGeneralPanel();
		createTabManager();
		buildOtherServersPanel();

		// Stacks the three panels top to bottom: general settings, client tabs, then hosting.
		VerticalFormFlowLayout vfl = VerticalFormFlowLayout.createForDetailPanel(this);
		vfl.addRow(generalPanel);
		vfl.addRow(tabManager.getUIComponent());
		vfl.addRow(hostingPanel);
	}

	/**
	 * Reads ipAddress, useServerIP and indexURL from the model, so it needs initDPSection to have
	 * bound the model first.
	 */
	private void refreshControls() {
		ipRadioButton.setText(
				UIText.textDE("IP-Adresse verwenden (%1)")
						.param("%1", Text.valueOf((String) model.get("ipAddress")))
						.build());

		// The name field is editable only when the section is usable and the custom option is
		// selected; with the IP option it is locked.
		serverNameField.setUsable(usable && !(Boolean) model.get("useServerIP"));
		serverNameHint.setVisible(!(Boolean) model.get("useServerIP"));

		String indexUrl = model.get("indexURL");
		indexUrlLink.setText(Text.safeValueOf(indexUrl));
	}

	/**
	 * Copies the link's text as shown, not any separate target, so the clipboard receives exactly
	 * the displayed URL.
	 */
	private static void copyLinkToClipboard(LNHyperlink hyperlink) {
		StringClipboardContent clipboardContent = new StringClipboardContent(
				DisplayDataFormatContextManager.toDisplayString(hyperlink.getTextAsData()));
		clipboardContent.toClipboard();
	}

	private void refreshIndexFileVisibility() {
		// Shows the URL caption, link and copy link when the index file is enabled, and only the
		// blank placeholder when it is not.
		boolean enabled = model.get("indexFileEnabled");
		indexUrlLink.setVisible(enabled);
		copyUrlLink.setVisible(enabled);
		indexUrlCaption.setVisible(enabled);
		noIndexLabel.setVisible(!enabled);
	}

	/**
	 * Opens the clicked link's display text in the platform browser; the event source must be an
	 * LNHyperlink or the cast fails.
	 */
	private static class OpenUrlListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			try {
				LNHyperlink hyperlink = (LNHyperlink) event.getSource();
				URL url = new URL(DisplayDataFormatContextManager.toDisplayString(hyperlink.getTextAsData()));
				PlatformUtil.getInstance().browseURL(url);
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(
						UIText.DE("URL konnte nicht geöffnet werden!")), e);
			} catch (FileExecutionException e) {
				throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(
						UIText.DE("Konnte nicht ausgeführt werden!")), e);
			} catch (NotSupportedException e) {
				throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(
						UIText.DE("Funktion nicht unterstützt!")), e);
			}
		}
	}

	/**
	 * Cell type used for the single column of the other-servers list editor.
	 */
	private static final LNTableCellType serverCellType = new LNTableCellType("server");
	private static final RestrictedStringField.Validator serverNameValidator = new RestrictedStringField.Validator() {
		// Characters rejected while typing a server name: backslash, braces, brackets, space,
		// caret, double quote, pipe, angle brackets, backtick and acute accent.
		private static final String invalidCharacters = "\\{}[] ^\"|<>`´";

		public boolean isValid(char ch) {
			// A character is allowed only when indexOf finds no match, that is when it returns a
			// negative value.
			return invalidCharacters.indexOf(ch) < 0;
		}
	};

	/**
	 * One tab per client application, holding its link-permission checkbox and its launch URL with
	 * a copy link.
	 */
	private static class ClientTab extends DPSectionTab {

		private final ClientApplication application;

		/**
		 * Set by setModel before initDPSection and before any URL refresh; both read keys from it.
		 */
		private DPSectionModel model;

		private final PanelCheckBox allowLinkCheckBox =
				new PanelCheckBox(UIText.DE("Benutzer kann Verknüpfungen erstellen"));
		private final LNHyperlink urlLink = new LNHyperlink();
		private final LNHyperlink copyLink = new LNHyperlink(UIText.DE("Als Link kopieren"));

		/**
		 * Copies this tab's launch URL text; events from other sources are ignored.
		 */
		private ActionListener copyListener = event -> {
			if (event.getSource() == copyLink) {
				copyLinkToClipboard(urlLink);
			}
		};

		ClientTab(ClientApplication application) {
			super(application.getTitle());
			this.application = application;
			registerListeners();
		}

		public void setModel(DPSectionModel model) {
			this.model = model;
		}

		public boolean shouldSetUsable(Usable usable, boolean baseUsable) {
			// Same inversion as the outer section: the URL and copy links are active only when the
			// tab is not usable.
			if (usable == urlLink || usable == copyLink) {
				return !baseUsable;
			}
			return baseUsable;
		}

		public void activate() {
			refreshUrlText();
		}

		public void setUsable(boolean usable) {
			super.setUsable(usable);
			// The URL text is rebuilt whenever usability changes, as well as on activate.
			refreshUrlText();
		}

		protected void deactivate() {
			// nop
		}

		protected void initDPSection(DPSection dpSection) {
			// Each application's checkbox writes to its own model key, allowClientLinkCreation or
			// allowAdminLinkCreation.
			allowLinkCheckBox.setModelAndKey(model, application.getLinkKey());
		}

		protected void initUI() {
			MultiLineLabel desktopTip = new MultiLineLabel(application.getDescription());
			desktopTip.setFakePreferredSize(true, false);

			InnerFormPanel ifpDesktop = new InnerFormPanel();

			FormLayout flDesktop = FormLayout.createEmbeddedDefault(ifpDesktop);

			flDesktop.add(0, 0, allowLinkCheckBox, FormAlignment.NORTHWEST);
			flDesktop.add(1, 0, desktopTip, FormAlignment.HORIZONTAL_FILL);
			flDesktop.addColumnToFillIfSpaceAvailable(1);

			// Sub-panel listing the desktop launch URL with a copy link; this tab is its usability
			// callback, so shouldSetUsable above governs those links.
			FormPanel buPathPanel = new FormPanel(UIText.DE("URLs:"), false, this);
			buPathPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);

			FormLayout flLocations = FormLayout.createEmbeddedDefault(buPathPanel);

			flLocations.add(0, 0, LNLabel.createCaption(UIText.DE("Start als Desktop-Anwendung:")));
			flLocations.add(1, 0, urlLink);
			flLocations.add(2, 0, copyLink);
			flLocations.setHorizontalGapBefore(1, FormGap.GAP_BETWEEN_COLUMNS);
			flLocations.setHorizontalGapBefore(2, FormGap.GAP_BETWEEN_COLUMNS);

			add(0, 0, ifpDesktop, FormAlignment.HORIZONTAL_FILL);
			add(0, 1, buPathPanel, FormAlignment.WEST);
			addColToFillIfSpaceAvailable(0);
			setVerticalGapBefore(buPathPanel, FormGap.GAP_BETWEEN_ROWS);
		}

		private void registerListeners() {
			// A fresh OpenUrlListener per tab; it reads the URL from whichever link fired the
			// event.
			OpenUrlListener openUrlListener = new OpenUrlListener();
			copyLink.addActionListener(copyListener);
			urlLink.addActionListener(openUrlListener);
		}

		private void refreshUrlText() {

			// The URL is the model's gotoURIPrefix followed directly by the launch path with no
			// separator added; a prefix P gives P plus LNSA for the admin tab.
			String goToUri = model.get("gotoURIPrefix");
			String path = goToUri + application.getLaunchPath();
			urlLink.setText(Text.safeValueOf(path));
		}
	}

	/**
	 * Fixed data for the two client tabs: model key for link permission, launch path appended to
	 * the goto prefix, tab title and checkbox description.
	 */
	private enum ClientApplication {
		FINANCIAL_CLIENT(
			"allowClientLinkCreation",
			"LNFC/DATABASE",
			UIText.DE("CalnoLio.Financial Client"),
			UIText.DE(
				"Deaktivieren Sie das Kontrollkästchen, wenn die Benutzer des CalnoLio.Financial Client " +
				"keine Verknüpfungen auf dem Desktop, der Schnellstarterleiste oder im Startmenü " +
				"erstellen können sollen.")),

		ADMIN_CLIENT(
			"allowAdminLinkCreation",
			"LNSA",
			UIText.DE("CalnoLio.Server Administrator"),
			UIText.DE(
				"Deaktivieren Sie das Kontrollkästchen, wenn die Benutzer des CalnoLio.Server Administrator " +
				"keine Verknüpfungen auf dem Desktop, der Schnellstarterleiste oder im Startmenü " +
				"erstellen können sollen."));

		private final String linkKey;
		private final String launchPath;
		private final UIText title;
		private final UIText description;

		/**
		 * launchPath, title and description are marked NotNull; linkKey carries no annotation.
		 */
		ClientApplication(String linkKey, @NotNull String launchPath, @NotNull UIText title, @NotNull UIText description) {
			this.linkKey = linkKey;
			this.launchPath = launchPath;
			this.title = title;
			this.description = description;
		}

		private String getLinkKey() {
			return linkKey;
		}

		@NotNull
		private String getLaunchPath() {
			return launchPath;
		}

		@NotNull
		private UIText getTitle() {
			return title;
		}

		@NotNull
		private UIText getDescription() {
			return description;
		}
	}

	/**
	 * List editor model for the other-servers host list, stored in the section model under
	 * serverGroupHostList.
	 */
	private static final class HostListEditorModel extends SimplePanelModelListEditorModel<HTTPHost> {

		private HostListEditorModel(DPSectionModel model) {
			// hostCellFormat is a static field, so class initialization, including the static
			// block that sets its editor, finishes before this constructor runs.
			super(model, "serverGroupHostList",
					UIText.DE("Server"), hostCellFormat, serverCellType);
		}

		private static final LNCellFormat hostCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		static {
			// The cell editor is set on the cloned format, leaving FORMAT_TRAVERSABLE_LEFT itself
			// without it.
			hostCellFormat.setCellEditor(new HTTPHostField());
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			// The double cast turns the list into a list of HTTPHost so each entry can be compared
			// with Util.equals.
			for (HTTPHost host : (List<HTTPHost>) (List) getList()) {
				if (Util.equals(host, value)) {
					return false;
				}
			}

			return !(value instanceof String) && !Util.equals(((HTTPHost) value).getHost(), "");
		}
	}

	private static final class RadioFocusLinker {

		/**
		 * Adds one focus listener to each button so that focus arriving on the unselected one
		 * jumps to the selected partner.
		 */
		static void linkRadioFocus(LNRadioButton radioButton, LNRadioButton otherButton) {
			FocusListener radioFocusListener = new FocusAdapter() {

				public void focusGained(FocusEvent event) {
					// When the other button is selected, focus moves to it, so tabbing into the
					// group lands on the current choice.
					if (otherButton.getModel().isSelected()) {
						otherButton.requestFocus();
					}
				}
			};

			FocusListener otherFocusListener = new FocusAdapter() {
				public void focusGained(FocusEvent event) {
					if (radioButton.getModel().isSelected()) {
						radioButton.requestFocus();
					}
				}
			};

			radioButton.addFocusListener(radioFocusListener);
			otherButton.addFocusListener(otherFocusListener);
		}
	}
}
