/*
 * Shows one app blueprint in the detail panel: a general form above a tabbed pane. Every widget is
 * bound to a key of the section model. Listeners on programSource, programID and
 * unlimitedNumberOfUsages re-run updateTabs and updateUsageCount, so the first tab switches
 * between the usage, file and repository panels, and the count label stays current. Two nested
 * actions call AppsServlet: one uploads a chosen .lnapp or .lnprg file to update the blueprint,
 * the other downloads the blueprint and saves it locally. initDPSection creates the fields that
 * setUsableComponents and activate use, so it must run first.
 */
package com.calnolio.sarah.client.apps.dpsection;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.sarah.client.apps.AppsUtils;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.DefaultOIDNavigationHyperlinkHandler;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.datamodel.app.BlueprintSource;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class AppDPSection extends NonScrollingDPSection
{

	/**
	 * The filename check lower-cases the name before comparing with these extensions. For the file
	 * chooser the leading dot is cut off, giving the filters "lnprg" and "lnapp".
	 */
	private static final String PRG_EXTENSION = ".lnprg";
	private static final String APP_EXTENSION = ".lnapp";

    private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
    private final FormPanel repositoryTab = new FormPanel(UIText.DE("Repository"), true);
    private final FormPanel usagePanel = new FormPanel(UIText.DE("Verwendung"), true);

	/**
	 * programNameField and filePanel stay null until buildGeneralPanel runs inside initDPSection.
	 */
	private PanelDataField programNameField;
	private FilePanel filePanel;
	private final SimpleTableReportViewer deploymentsReport = new SimpleTableReportViewer();
	/**
	 * This button stays usable in every mode; see setUsableComponents.
	 */
	private final LNButton copyToClipboardButton = LNButton.createToolbarButton(Text.NIL, Symbol.COPY_16,
			UIText.DE("In die Zwischenablage kopieren"));
	private final PanelTypeLabel typeLabel = PanelTypeLabel.createForElementConfiguration();
	private final LNLabel actionLabel = LNLabel.createCaption(UIText.DE("Aktion:"));
	private final LNLabel usageCountLabel = LNLabel.createEmptyText();
	private final PanelCheckBox outdatedCheckBox = new PanelCheckBox();
	private final PanelLabel programIdLabel = new PanelLabel();
	private LNHyperlink actionLink;

	private final DefaultLNTabbedPaneModel tabbedPaneModel = new DefaultLNTabbedPaneModel();
	private final LNTabbedPane tabbedPane = LNTabbedPane.createEmbedded(tabbedPaneModel, 1);

	/**
	 * Created in buildGeneralPanel with this section's model and context, and activated and
	 * deactivated together with the section.
	 */
	private RepositoryPanel repositoryPanel;

	/**
	 * The model named here is the type that updateTabs casts getDPSectionModel() to.
	 */
	public Class getDPSectionModelClass()
	{
		return AppDPSectionModel.class;
	}

	@Override
	public void initDPSection()
	{
		super.initDPSection();
		// Order matters. addTabs reads the program source, and buildGeneralPanel creates
		// repositoryPanel and filePanel. Both must exist before buildLayout and before
		// addListeners runs updateTabs, which may insert filePanel.
		addTabs();
        buildGeneralPanel();
		repositoryPanel.buildLayout(repositoryTab);
		buildUsagePanel();
		// The general form takes one row, and the tabbed pane fills the rest in both directions.
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this, true);
		layout.addRow(generalPanel);
		layout.addRow(tabbedPane, FormAlignment.BOTH_FILL);
		addListeners();
	}

	/**
	 * Sets all components to be usable or unusable.
	 * 
	 * @param usable {@code true} sets the components usable, {@code false} unusable
	 */
	@Override
	public void setUsableComponents(boolean usable)
	{
		// Only WRITE_ACCESS mode lets the file update link be enabled below.
		final boolean ownProgramInEditMode = getDPSectionModel().getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS;

		generalPanel.setUsable(usable);
        // The URI can be copied whatever the usable flag is.
        this.copyToClipboardButton.setUsable(true);
		filePanel.setUsable(usable);

		// Repository-Panel
        repositoryTab.setUsable(usable);
        repositoryPanel.updateLinkUsability(usable);

        usagePanel.setUsable(usable);

		// The links work opposite to the form. With usable=false in WRITE_ACCESS mode, both the
		// update link and actionLink are enabled. With usable=false in another mode, only
		// actionLink is enabled. With usable=true, both are disabled.
		filePanel.setLinkUsable(!usable && ownProgramInEditMode);
		actionLink.setUsable(!usable);
		// The display name and the deployment list are read-only in every mode.
		programNameField.setUsable(false);
		deploymentsReport.setUsable(false);
	}

	@Override
	public void activate()
	{
        super.activate();

		repositoryPanel.activate();

		// Update tab name
		UIText name = getProgramSource().getName();

		// The repository tab title follows the program source's name. The index check matters
		// because updateTabs may already have removed repositoryTab from the tab model.
		repositoryTab.setTitle(name);
		int index = tabbedPaneModel.indexOf(repositoryTab);
		if (index >= 0) {
			tabbedPaneModel.setPropertiesAt(index, name, Symbol.NIL, Text.NIL);
		}

		// The save-to-file caption and link are hidden for standard blueprints and shown for all
		// others.
		final boolean standardBlueprint = model.get("isStandardBlueprint");
		actionLabel.setVisible(!standardBlueprint);
		actionLink.setVisible(!standardBlueprint);
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		
		repositoryPanel.deactivate();
	}

	private void buildGeneralPanel()
	{
		// First, create the fields
		programNameField = new PanelDataField(context, UserDefinedDataType.valueOf(UIName.TYPE));
		// Both sub-panels share this section's model and context, so they show the same values as
		// the general form.
		repositoryPanel = new RepositoryPanel(model, context);
		filePanel = new FilePanel(model, context);

		// Then, provide them with their values
		programNameField.setModelAndKey(model, "programNameReport");
		deploymentsReport.setModelAndKey(model, "deploymentClassReport");
		outdatedCheckBox.setModelAndKey(model, "outdated");
		// The type label is bound to two keys, type and oid.
		typeLabel.setModelAndKey(model, "type", "oid");
		programIdLabel.setModelAndKey(model, "programID");

		// Create some other stuff
		actionLink = new SaveBlueprintToFileAction(context).createHyperLink();

		// Finally, assemble them
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		// Column 0 holds the captions and column 1 the values, in rows 0 to 7. The outdated row 7
		// spans both columns.
		generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
		generalPanel.add(1, 0, typeLabel, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 1, LNLabel.createCaption(UIText.DE("App-Typ:")), FormAlignment.LABEL_WEST);
		generalPanel.add(1, 1, new PanelLabel(model, "programClass"));
		generalPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Anzeigename:")), FormAlignment.LABEL_WEST);
		generalPanel.add(1, 2, programNameField, FormAlignment.BOTH_FILL);
		generalPanel.add(0, 3, LNLabel.createCaption(UIText.DE("URI:")), FormAlignment.LABEL_WEST);
		generalPanel.add(1, 3, InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[] {programIdLabel, copyToClipboardButton}));
		generalPanel.add(0, 4, LNLabel.createCaption(UIText.DE("Installationsorte:")), FormAlignment.NORTHWEST);
		generalPanel.add(1, 4, deploymentsReport, FormAlignment.BOTH_FILL);
		generalPanel.add(0, 5, LNLabel.createCaption(UIText.DE("Verwendungen je Datenbank:")));
		generalPanel.add(1, 5, usageCountLabel);
		generalPanel.add(0, 6, actionLabel, FormAlignment.LABEL_WEST);
		generalPanel.add(1, 6, actionLink);
		generalPanel.add(0, 7, 2, 1,
                InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[] {
                        outdatedCheckBox,
                        LNLabel.createCaption(UIText.DE("Bauplan ist veraltet"))
                }), FormAlignment.HORIZONTAL_FILL);
		generalPanel.enableToggling("ProgramDPSectionToggling");
		// Column 1 takes any extra width, so the values widen and the captions do not.
		generalPanel.addColToFillIfSpaceAvailable(1);
	}

	private void addTabs()
	{
		// Starts with the repository tab at index 0 and the usage tab at index 1. updateTabs later
		// replaces or drops index 0.
		tabbedPaneModel.addTab(repositoryTab, getProgramSource().getName());
		tabbedPaneModel.addTab(usagePanel, usagePanel.getTitle());
	}

	private void buildUsagePanel()
	{
		SimpleTableReportViewer usageReportViewer = new SimpleTableReportViewer();
		// Links in the usage report go to the referenced object by its OID.
		usageReportViewer.setHyperlinkHandler(new DefaultOIDNavigationHyperlinkHandler(context));
		usageReportViewer.setModelAndKey(model, "usageReport");
		usagePanel.add(0, 0, usageReportViewer, FormAlignment.BOTH_FILL);
		usagePanel.addColToFillIfSpaceAvailable(0);
	}

	private void addListeners()
	{
		// Copies the URI label's value as its display string, not as the raw data.
		copyToClipboardButton.addActionListener(e -> new StringClipboardContent(
                DisplayDataFormatContextManager.toDisplayString(programIdLabel.getTextAsData())).toClipboard());

        // A change to either the source or the program ID can change which tab belongs at index 0.
        model.getPropertyChangeFacade().addPropertyChangeListener("programSource", evt -> updateTabs());
        model.getPropertyChangeFacade().addPropertyChangeListener("programID", evt -> updateTabs());
        model.getPropertyChangeFacade().addPropertyChangeListener("unlimitedNumberOfUsages", evt ->
        {
            updateUsageCount();
        });

		// The first run brings the tabs and the count into line with the model before any change
		// event arrives.
		updateTabs();
		updateUsageCount();
	}
	
	private void updateUsageCount() {
		final boolean unlimitedNumberOfUsages = model.get("unlimitedNumberOfUsages");
		// The Object cast selects String.valueOf(Object), so a count of 3 shows as "3". An
		// unlimited count shows "Unbegrenzt" instead.
		usageCountLabel.setText(unlimitedNumberOfUsages
                ? UIText.DE("Unbegrenzt")
						: Text.valueOf(String.valueOf((Object) model.get("numberOfUsages"))));
	}

	private void updateTabs() {
		boolean programFromFile = getProgramSource() == BlueprintSource.FILE;
        final boolean belowOtherProgramsFolder = AppsUtils.isBelowOtherProgramsFolder((com.calnolio.identifiable.shared.datamodel.TreeDataNode) ((AppDPSectionModel) getDPSectionModel()).getCurrentExplorerNode());

		// Outside other-programs the target is usagePanel. Inside, a FILE source picks filePanel
		// and any other source picks repositoryTab.
		FormPanel tabToInsert = !belowOtherProgramsFolder
                ? usagePanel
                : programFromFile
		                ? filePanel
                        : repositoryTab;
		// Trace from [repositoryTab, usagePanel] with a FILE source inside the subtree: index 0
		// differs, so it is removed, leaving [usagePanel], then filePanel is inserted, giving
		// [filePanel, usagePanel]. Outside the subtree, the removal alone leaves [usagePanel], and
		// later calls find a match and do nothing.
		if(!tabbedPaneModel.getTabAt(0).equals(tabToInsert)) {
			int currentTabIndex = tabbedPaneModel.getCurrentTabIndex();
			// The only remaining tab is never removed.
			if(tabbedPaneModel.getTabCount() > 1) {
				tabbedPaneModel.removeTab(0);
			}
			if(belowOtherProgramsFolder) {
				tabbedPaneModel.insertTab(0, tabToInsert, tabToInsert.getTitle(), Symbol.NIL, Text.NIL);
				// The index is read before the removal and the tab count ends at two again, so the
				// same position stays selected.
				tabbedPaneModel.setCurrentTab(tabbedPaneModel.getTabAt(currentTabIndex));
			}
		}
	}

	private BlueprintSource getProgramSource()
	{
		return (BlueprintSource) model.get("programSource");
	}

	/**
	 * The Datei tab shows the source file name and an update link. Being static, it holds no
	 * reference to the enclosing section.
	 */
	private static class FilePanel extends FormPanel
	{
		private final LNHyperlink updateLink;

		private FilePanel(PanelModel model, DetailPanelContext context)
		{
			super(UIText.DE("Datei"), true);
			updateLink = new UpdateBlueprintAction(context).createHyperLink();

			add(0, 0, LNLabel.createCaption(UIText.DE("Dateiname:")), FormAlignment.LABEL_WEST);
			add(1, 0, new PanelLabel(model, "sourceFileName"));
			add(2, 0, updateLink);
		}

		/**
		 * Called from setUsableComponents, which enables the link only in view state with write
		 * access.
		 */
		private void setLinkUsable(boolean usable)
		{
			updateLink.setUsable(usable);
		}
	}

	private static class UpdateBlueprintAction extends ClientUserAction
	{
		private final DetailPanelContext context;

		private UpdateBlueprintAction(DetailPanelContext context)
		{
			super(context,UIText.DE("Aktualisieren"));
			this.context = context;
		}

		/**
		 * Runs in order: choose a file, check that it exists and has the right extension, upload
		 * it, run the server update behind a please-wait dialog, then confirm. Each failed step
		 * ends the action early.
		 */
		@Override
		protected void doExecute(ActionEvent actionEvent) {
			try {
				// The node is read once, before the file chooser opens. The server lambda later
				// uses this captured node.
				IdentifiableView currentExplorerNode = (IdentifiableView) this.context.getCurrentExplorerNode();
				File selectedFile = LisaFileSupport.displayOpenFileChooser(
                        new String[] {APP_EXTENSION.substring(1),
                                PRG_EXTENSION.substring(1)},
                        0,
                        UIText.DE("Bauplan wählen"),
                        getUIContext().getUiContainer().getXWindow()
                );
				// A null result ends the action without any message.
				if (selectedFile == null) {
					return;
				}
				if (!selectedFile.exists()) {
                    LNOptionPane.showErrorMessage(this.context.getXWindow(), getName(),
                            UIText.textDE("Die angegebene Datei '%1' existiert nicht!")
                                    .param("%1", Text.safeValueOf(selectedFile.getName())).build());
					return;
				}
				// The name is lower-cased first, so "Demo.LNAPP" passes and "demo.zip" gets the
				// error.
				if (!selectedFile.getName().toLowerCase().endsWith(PRG_EXTENSION) && !selectedFile.getName().toLowerCase().endsWith(APP_EXTENSION)) {
					LNOptionPane.showErrorMessage(context.getXWindow(), getName(),
                            UIText.DE("Bitte wählen Sie eine LNPRG-Datei!"));
					return;
				}
				String uploadedFileName = getAccessBridge()
                        .getFileUploadService()
                        .upload(new FileTransmissionContext(selectedFile.toPath(), FileTransmissionType.Upload, FileContextType.LNApp), context);
				// A null upload name ends the action without calling the server.
				if (uploadedFileName == null) {
					return;
				}
                ServerAccessRunnable runnable = () -> ServletAccess
                        .get(AppsServlet.class)
                        .updateBlueprintByFile(currentExplorerNode.getObjectID(), uploadedFileName);
                // The success message shows only after this call returns. A ServerAccessException
                // thrown inside the try goes to the error dialog in the catch instead.
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(context,
                        UIText.DE("Der Bauplan und alle darauf basierenden Apps werden aktualisiert..."), runnable);
                LNOptionPane.showInformationMessage(context.getXWindow(), getName(),
                        UIText.DE("Der Bauplan und alle darauf basierenden Apps wurden erfolgreich aktualisiert!"));
			} catch (ServerAccessException e) {
				ServerAccessUIUtil.showErrorMessage(context, e);
			}
		}
	}

	/**
	 * It is static so the static UpdateBlueprintAction can call it too. The bridge instance is
	 * fetched inside doPrivileged.
	 */
	private static SarahAccessBridge getAccessBridge()
	{
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	private final class SaveBlueprintToFileAction extends ClientUserAction
	{
		private final DetailPanelContext context;

		private SaveBlueprintToFileAction(DetailPanelContext context)
		{
			super(context, UIText.DE("Im Dateisystem speichern"));
			this.context = context;
		}

		@Override
		protected void doExecute(ActionEvent actionEvent) {
			IdentifiableView currentExplorerNode = (IdentifiableView) this.context.getCurrentExplorerNode();
			try {
				// The server returns a resource name, and the download service then fetches that
				// resource and saves it. Failures from the server call are shown through
				// AppDPSectionModel.displayProgramException.
				String downloadResourceName = ServletAccess.get(AppsServlet.class).executeReadingDownloadResource(currentExplorerNode.getObjectID());
                getAccessBridge().getFileDownloadService().downloadAndSaveFile(context, downloadResourceName);
			} catch (ServerAccessException e) {
				AppDPSectionModel.displayProgramException(this.context, e,
                        UIText.DE("Fehler beim Aktualisieren des Bauplans"), Text.NIL);
			}
		}
	}
}
