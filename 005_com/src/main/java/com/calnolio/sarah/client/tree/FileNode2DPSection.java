/*
 * A detail-panel section for a file node. It has a collapsible general panel (type, name, file
 * type, size, action links and a master-link row) above a tab area holding an HTML preview and a
 * description tab. initDPSection must run first: it creates the tab manager, wires the
 * open/save/replace links, builds the form against the model and tracks the model's
 * "isFileExecutable" flag. The general panel asks shouldSetUsable for each component, so the links
 * follow their own rules rather than the plain usable state. Each action resolves the current
 * explorer node, unwrapping links to their owner, and calls the server through the access bridge
 * or the lock servlet.
 */
package com.calnolio.sarah.client.tree;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.masterslave.MasterLinkRow;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.task.widgets.TaskableDetailPanelTitleComponent;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;
import com.calnolio.sarah.shared.masterslave.MasterLinkContainer;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.symbol.SymbolInformationUtil;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.OfficeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileNode2DPSection extends NonScrollingDPSection implements Usable.Callback
{
	private final FormPanel generalPanel = new FormPanel(DE("Allgemein"), true, this);
	/**
	 * Created in initDPSection; setUsableComponents, activate and deactivate dereference it, so
	 * they need initDPSection to have run.
	 */
	private DPSectionTabManager tabManager;
	
	private final LNHyperlink openExternalLink = new LNHyperlink(DE("Mit externem Programm öffnen"));
	private final LNHyperlink saveLink = new LNHyperlink(DE("Speichern"));
    private final LNHyperlink replaceLink = new LNHyperlink(DE("Ersetzen"));
    
	private final LNLabel actionsLabel = LNLabel.createCaption(DE("Aktionen:"));
    /**
     * Built in layoutForm, together with fileTypeLabel and fileSizeLabel; setDetailsVisible
     * assumes they exist.
     */
    private InnerFormPanel actionsPanel;

    private final LNLabel fileTypeCaption = LNLabel.createCaption(DE("Dateityp:"));
	private PanelLabel fileTypeLabel;
	
	private final LNLabel fileSizeCaption = LNLabel.createCaption(DE("Dateigröße:"));
	private PanelLabel fileSizeLabel;
    private MasterLinkRow masterLinkRow = new MasterLinkRow();
    
	/**
	 * Mirrors the model's "isFileExecutable" value and decides whether the open-externally link
	 * may be shown.
	 */
	private boolean fileExecutable;
    
	@Override
	public void initDPSection() {
		// The preview tab plus a description tab bound to the keys "mediaDocument" and "name".
		this.tabManager = new DPSectionTabManager(new HTMLPreviewTab(),
				new DPSectionTab[] { new DescriptionDPSectionTab("mediaDocument", "name") });
		this.tabManager.initDPSection(this);
		
		this.saveLink.addActionListener(e -> downloadFile());
		this.openExternalLink.addActionListener(e -> openWithExternalProgram());
		this.replaceLink.addActionListener(e -> replaceFile());
		
		// layoutForm binds labels and fields to `model`, so it runs here, after the model is
		// available.
		layoutForm();
		
		// Keeps the flag and the link's visibility in step with later model changes.
		model.getPropertyChangeFacade().addPropertyChangeListener("isFileExecutable", e -> {
			this.fileExecutable = (Boolean) e.getNewValue();
			this.openExternalLink.setVisible(fileExecutable);
		});
		// Seeds the flag with the current value; the listener above only covers changes from now
		// on.
		this.fileExecutable = (Boolean) model.getValue("isFileExecutable");
		
		final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
		layout.addRow(generalPanel);
		layout.addRow(tabManager.getUIComponent());
	}

	@Override
	@NotNull
	public Data getTitle() {
		return DE("Datei");
	}
	
	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("FileNode2DPSection");
	}
	
	@Override
	public void setUsableComponents(boolean b) {
		this.generalPanel.setUsable(b);
		this.tabManager.setUsable(b);
		// The action links follow the opposite of b. Open-externally additionally needs an
		// executable file. For example, b=false with fileExecutable=true shows both links, while
		// b=false with fileExecutable=false shows only replace.
		this.replaceLink.setVisible(!b);
		this.openExternalLink.setVisible(!b && fileExecutable);
	}
	
	@Override
	public boolean shouldSetUsable(final Usable component, final boolean b) {
		if (component == replaceLink) // only write
			return isWriteMode();
		if (component == openExternalLink)
			return !b;
		
		if (component == saveLink) // always
			return true;
		if (component == masterLinkRow.getLinkComponent()) // always
			return true;
		
		// everything else follows the requested state
		return b;
	}
	
	@Override
	public void activate() {
		tabManager.activate();
		// If a master link container is present, setDetailsVisible(true) hides the file type, size
		// and actions rows, because that method negates its argument. Without a container those
		// rows are shown.
		if ((MasterLinkContainer) model.get("masterLinkContainer") != null) {
            setDetailsVisible(true);
        } else {
            setDetailsVisible(false);
        }
        masterLinkRow.activate(model, "masterLinkContainer", getDetailPanelContext());
	}
	
	@Override
	public void deactivate() {
	    // Tears down in the reverse order of activate.
	    masterLinkRow.deactivate();
		tabManager.deactivate();
	}
	
	@Override
	public Class getDPSectionModelClass() {
		return FileNode2DPSectionModel.class;
	}
	
	@Override
	public boolean refreshPerDPSectionModelOnly() {
		return true;
	}
	
	@Override
    public DetailPanelTitleComponent[] getTitleComponents() {
		DetailPanelTitleComponent[] components = { new TaskableDetailPanelTitleComponent(this.context, () -> model),
				new ChangeEventDetailPanelTitleComponent(this.context) };
		return components;
    }
	
	private void layoutForm() {
		generalPanel.enableToggling("FileNode2DPSectionGeneralPanel");
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		generalPanel.add(0, 0, LNLabel.createCaption(DE("Typ:")), FormPanel.LABEL_WEST);
		
        PanelLabel panelLabel = new PanelLabel();
        panelLabel.setText(DE("Datei"));
        panelLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        generalPanel.add(1, 0, panelLabel, FormPanel.HORIZONTAL_FILL);
        
		generalPanel.add(0, 1, LNLabel.createCaption(DE("Name:")), FormPanel.LABEL_WEST);
		PanelDataField nameDF = new PanelDataField(context, Name.TYPE);
		nameDF.setModelAndKey(model, "name");
		generalPanel.add(1, 1, nameDF, FormPanel.HORIZONTAL_FILL);
		
		generalPanel.add(0, 2, fileTypeCaption, FormPanel.LABEL_WEST);
		this.fileTypeLabel = new PanelLabel(model, "fileType");
		generalPanel.add(1, 2, fileTypeLabel, FormPanel.HORIZONTAL_FILL);
		
		generalPanel.add(0, 3, fileSizeCaption, FormPanel.LABEL_WEST);
        this.fileSizeLabel = new PanelLabel(model, "fileAttributes");
        generalPanel.add(1, 3, fileSizeLabel, FormPanel.HORIZONTAL_FILL);

		this.actionsPanel = new InnerFormPanel();
		// The three links sit in one row in this order: open, save, replace.
		final HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(actionsPanel);
		layout.addColumn(openExternalLink);
		layout.addColumn(saveLink);
        layout.addColumn(replaceLink);
		
		generalPanel.add(0, 4, actionsLabel, FormPanel.LABEL_WEST);
		generalPanel.add(1, 4, actionsPanel);
		
		// These cells share grid row 3 with the file size caption and label; activate hides the
		// size cells when a master link container is present.
		generalPanel.add(0, 3, masterLinkRow.getLabelComponent(), FormPanel.LABEL_WEST);
        generalPanel.add(1, 3, masterLinkRow.getLinkComponent(), FormAlignment.HORIZONTAL_FILL);

		// Only the name field's column stretches.
		generalPanel.addColToFillIfSpaceAvailable(nameDF);
	}
	
	private void setDetailsVisible(boolean visible)
    {
    	// Each flag is the negation of the argument, so true hides these rows.
    	fileTypeCaption.setVisible(!visible);
    	fileTypeLabel.setVisible(!visible);
    	fileSizeCaption.setVisible(!visible);
    	fileSizeLabel.setVisible(!visible);
    	actionsLabel.setVisible(!visible);
    	actionsPanel.setVisible(!visible);
    }
	
	private void downloadFile()
	{
		try {
		    final IdentifiableView view = getCurrentView();
		    // Only a file that was actually saved, that is a non-empty result, is added to the
		    // platform's recent items. Server failures end in the error dialog below.
		    getAccessBridge().getFileDownloadService().downloadAndSaveFile(context, view).ifPresent(
		            file -> OfficeUtil.getPlatformDependencyInstance().addToRecentItems(file));
		} catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(context, ex);
        }
	}
	
	private void openWithExternalProgram()
	{
		final IdentifiableView view = getCurrentView();
		// The extension comes from the node's symbol. The lock is checked only in write mode;
		// otherwise FileNodeDownloadAndStarter opens the file read-only.
		new FileNodeDownloadAndStarter(context, view, SymbolInformationUtil.getFileExtension(view.getSymbol()))
				.execute(isWriteMode());
	}
	
	private boolean isWriteMode() {
		return getDPSectionModel().getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS;
	}
	
	/**
	 * The steps run in order: lock check, file choice, confirmation, upload, then registering the
	 * uploaded key for the node. Each early return leaves the server untouched.
	 */
	private void replaceFile() {
		IdentifiableView view = getCurrentView();
		try {
			// if file is locked, check if we are the locker
			String lockOwner = ServletAccess.get(LockServlet.class).readFileLockOwnerName(view.getObjectID());
			// "MYSELF" marks the current user's own lock. No lock or one's own lock proceeds; any
			// other owner gets an error naming that owner, and the method stops.
			if (lockOwner != null && !lockOwner.equals("MYSELF")) {
				LNOptionPane.showErrorMessage(this, DE("Datei gesperrt"), UITextBlock
						.textDE("Die Datei '%1' ist zum Bearbeiten von '%2' gesperrt worden.\n"
								+ "Bitte versuchen Sie es zu einem späteren Zeitpunkt erneut.")
						.param("%1", view.getNameData()).param("%2", (Data) Text.valueOf(lockOwner)).build());
				return;
			}
			
			File file = LisaFileSupport.displayOpenFileChooser(view.getName(), DE("Datei-Auswahl"), getXWindow());
			// A null result means no file was chosen, so nothing is replaced.
			if (file == null)
				return;
			
			// warn user that this will overwrite the file
			Data message = UIText.textDE("Möchten Sie die bestehende Datei '%1' durch die Datei '%2' ersetzen?")
					.param("%1", view.getNameData()).param("%2", (Data) Text.safeValueOf(file.getName())).build();
			if (!LNOptionPane.showYesNoDialog(this, DE("Datei-Upload"), message))
				return; // abort
			
			String fileKey = getAccessBridge().getFileUploadService().upload(
					new FileTransmissionContext(file.toPath(), FileTransmissionType.Upload, FileContextType.LNWorkspaceFileNode), context);
			// Without an upload key there is nothing to attach, so the node is not updated.
			if (fileKey == null)
				return;
			
			// Attaches the uploaded content, identified by its key, to this node's object ID.
			ServletAccess.get(LockServlet.class).createFileUpload(
					view.getObjectID(), fileKey);
			
		} catch (ServerAccessException ex) {
			// The error is shown to the user and also logged as fatal.
			ServerAccessUIUtil.showErrorMessage(context, ex);
			Logger.fatal(ex);
		}
	}
	
	private IdentifiableView getCurrentView() {
		// The cast relies on the section model being a DefaultDPSectionModel, which
		// FileNode2DPSectionModel extends. A link node is replaced by its owner, so the actions
		// work on the target file and not on the link.
		IdentifiableView currentExplorerNode = ((DefaultDPSectionModel) model).getCurrentExplorerNode();
		if (currentExplorerNode instanceof LinkTreeDataNode)
			currentExplorerNode = ((LinkTreeDataNode) currentExplorerNode).getOwner();
		return currentExplorerNode;
	}
	
	private static SarahAccessBridge getAccessBridge() {
		// Fetches the bridge singleton inside doPrivileged, so the lookup runs with this code's
		// own permissions.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) () -> SarahAccessBridge.getInstance());
	}
}
