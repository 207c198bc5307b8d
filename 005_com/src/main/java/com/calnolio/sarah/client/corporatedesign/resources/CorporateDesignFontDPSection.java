/*
 * Shows one corporate design TrueType font resource in a detail panel and lets the user replace or
 * download its file. initDPSection binds the type, name and size widgets to the section model,
 * creates the tab manager and then builds the layout, so the tab manager must exist before the
 * layout is built. Replacing runs a local file-chooser dialog, then a confirmation prompt, then an
 * upload that returns a temporary server file key, and finally a servlet call that attaches that
 * key to the current explorer node's object. Downloading asks the servlet for a key and saves the
 * file with a ttf extension.
 */
package com.calnolio.sarah.client.corporatedesign.resources;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTrueTypeFontFileNameEditor;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.CorporateDesignServlet;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section to display a corporate design TrueType font resource.
 */
public class CorporateDesignFontDPSection extends NonScrollingDPSection {
	
	/**
	 * Crunch size passed to setColToCrunchIfNecessary for the column of the download link in
	 * buildLayout.
	 */
	private static final int COLUMN_CRUNCH_SIZE=20;
	/**
	 * Crunch size passed to setCrunchableRow for the tab row in buildLayout.
	 */
	private static final int ROW_CRUNCH_SIZE=20;
	
	private final FormPanel generalPanel=new FormPanel(UIText.DE("Allgemein"), true);
	private final LNLabel typeCaption=LNLabel.createCaption(UIText.DE("Typ:"));
	private final PanelTypeLabel typeLabel=PanelTypeLabel.createForElementConfiguration();
	private final LNLabel nameCaption=LNLabel.createCaption(UIText.DE("Name:"));
	private final PanelDataField nameField=new PanelDataField(context, Name.TYPE);
	private final LNLabel sizeCaption=LNLabel.createCaption(UIText.DE("Gr\u00f6\u00dfe:"));
	private final PanelLabel sizeLabel=new PanelLabel();
	private final LNLabel actionsCaption = LNLabel.createCaption(UIText.DE("Aktionen:"));
	private final LNHyperlink replaceLink=new LNHyperlink(UIText.DE("Ersetzen"));
	private final LNHyperlink downloadLink=new LNHyperlink(UIText.DE("Herunterladen"));

	/**
	 * Created in initTabs and null until initDPSection has run, so activate, setUsableComponents
	 * and buildLayout all depend on that call coming first.
	 */
	private DPSectionTabManager tabManager;
	
	
	@Override
	public void initDPSection() {
		// Each widget reads its value from the model under the given key; the type label uses two
		// keys, "key_type" and "oid".
		typeLabel.setModelAndKey(model, "key_type", "oid");
		nameField.setModelAndKey(model, "name");
		sizeLabel.setModelAndKey(model, "size");
		// initTabs must run before buildLayout, which calls tabManager.initUI and places the tab
		// component; in the reverse order tabManager would still be null.
		initTabs();
		// The lambdas ignore the event and call the private handlers directly.
		replaceLink.addActionListener(event -> replaceFile());
		downloadLink.addActionListener(event -> downloadFile());
		buildLayout();
	}
	
	@Override
	public Class getDPSectionModelClass() {
		return DefaultDPSectionModel.class;
	}
	
	@Override
	public void activate() {
		tabManager.activate();
	}
	
	@Override
	public DetailPanelTitleComponent[] getTitleComponents() {
		return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(context) };
	}
	
	@Override
	public void setUsableComponents(boolean usable) {
		// The links follow the opposite of usable. With usable true both are disabled. With usable
		// false they are enabled only in WRITE_ACCESS mode, so usable false in any other mode
		// leaves both disabled.
		final boolean isWriteAccess=getDPSectionModel().getDPSectionMode()==DPSectionModel.DPSectionMode.WRITE_ACCESS;
		generalPanel.setUsable(usable);
		tabManager.setUsable(usable);
		replaceLink.setUsable(!usable && isWriteAccess);
		downloadLink.setUsable(!usable && isWriteAccess);
	}
	
	
	@Override
	public @NotNull Data getTitle() {
		return UIText.DE("TrueType-Schriftart");
	}
	
	@Override
	public @Nullable HelpID getHelpID() {
		// The help ID is the simple class name, "CorporateDesignFontDPSection".
		return HelpID.create(CorporateDesignFontDPSection.class.getSimpleName());
	}
	
	
	private void buildLayout() {
		// The tab UI is initialised before its component is added as the second row of the section
		// layout.
		tabManager.initUI();
		//Layout for generalPanel
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		// Column 0 holds the captions and column 1 the values, each value spanning two columns;
		// the replace and download links sit in rows 3 and 4 of column 1.
		generalPanel.add(0, 0, typeCaption, FormPanel.LABEL_WEST);
		generalPanel.add(1, 0, 2, 1, typeLabel, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 1, nameCaption, FormAlignment.LABEL_WEST);
		generalPanel.add(1, 1, 2, 1, nameField, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 2, sizeCaption, FormAlignment.LABEL_WEST);
		generalPanel.add(1, 2, 2, 1, sizeLabel, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 3, actionsCaption,FormAlignment.LABEL_WEST);
		generalPanel.add(1, 3, replaceLink);
		generalPanel.add(1, 4, downloadLink);
		generalPanel.addColToFillIfSpaceAvailable(downloadLink);
		generalPanel.setColToCrunchIfNecessary(downloadLink, COLUMN_CRUNCH_SIZE);
		// The section stacks the general panel above the tab component, and only the tab row is
		// made crunchable.
		VerticalFormFlowLayout layout=VerticalFormFlowLayout.createForDetailPanel(this);
		layout.addRow(generalPanel);
		layout.addRow(tabManager.getUIComponent());
		layout.setCrunchableRow(tabManager.getUIComponent(), ROW_CRUNCH_SIZE);
	}
	
	private void initTabs() {
		// The description tab is the only tab; the second argument is an empty array of additional
		// tabs.
		tabManager=new DPSectionTabManager(new DescriptionDPSectionTab("descriptionMediaDocument", "name"), new DPSectionTab[0]);
		tabManager.initDPSection(this);
	}

	
	private void replaceFile() {
		// The node is captured once, before any dialog opens, and the later servlet call uses this
		// captured node's object ID.
		final IdentifiableView currentExplorerNode=((DefaultDPSectionModel)model).getCurrentExplorerNode();
		// Null when the user cancels the dialog, which ends the method without uploading anything.
		File file=FileChooserDialog.chooseFile(UIController.getInstance().getCurrentUIContainer().getUIContext(), UIText.DE("Ersetzen"));
		if (file==null)
			return;
		
		// The prompt shows the existing file's name from the model key "fileoriginalname" as %1
		// and the chosen file's name as %2; answering no stops before any upload.
		boolean proceed=LNOptionPane.showYesNoDialog(CorporateDesignFontDPSection.this, UIText.DE("Datei-Upload"),
				UIText.textDE("M\u00f6chten Sie die bestehende Datei '%1' durch die Datei '%2' ersetzen?")
					.param("%1", Text.safeValueOf(model.get("fileoriginalname").toString()))
					.param("%2", Text.safeValueOf(file.getName())).build());
		if(!proceed)
			return;
		
		// The file is uploaded tagged as a TrueType font resource. A null key means no key was
		// obtained, and the method stops without calling the servlet.
		String tempServerFileKey=getSarahAccessBridge().getFileUploadService()
				.upload(new FileTransmissionContext(file.toPath(), FileTransmissionType.Upload, FileContextType.CorporateDesignResourceTrueTypeFont), context);
		if(tempServerFileKey==null)
			return;
		
		try {
			// This check runs only when assertions are enabled.
			assert (currentExplorerNode!=null);
			// The servlet links the uploaded temporary file to the node's object; a
			// ServerAccessException is shown as an error message rather than propagated.
			ServletAccess.get(CorporateDesignServlet.class).updateTrueTypeFont(currentExplorerNode.getObjectID(), tempServerFileKey);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
		}
	}
	
	
	private void downloadFile() {
		try {
			final IdentifiableView currentExplorerNode=((DefaultDPSectionModel)model).getCurrentExplorerNode();
			assert (currentExplorerNode!=null);
			// The server first issues a temporary key for the node's stored file, and the download
			// service then saves the file with the extension "ttf"; a ServerAccessException from
			// these calls is shown to the user.
			final String tempServerFileKey=ServletAccess.get(CorporateDesignServlet.class).readDownloadKey(currentExplorerNode.getObjectID());
			assert(context!=null);
			getSarahAccessBridge().getFileDownloadService().downloadAndSaveFile(context, tempServerFileKey, "ttf");
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
		}
	}
	
	
	private static SarahAccessBridge getSarahAccessBridge() {
		// Fetches the bridge singleton inside doPrivileged, so the lookup runs with this class's
		// permissions rather than those of the callers on the stack.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>)SarahAccessBridge::getInstance);
	}

	
	/**
	 * OK/Cancel dialog that holds an embedded file-name editor wrapped for TrueType fonts;
	 * chooseFile is its entry point and returns the file taken on commit.
	 */
	private static final class FileChooserDialog {
		
		private final LNFileNameEditor fileNameEditor=LNFileNameEditor.createOpenFileNameEditorEmbedded(UIText.DE("Ziel"), UIText.DE("Datei w\u00e4hlen"));
		private final FormPanel formPanel=new FormPanel();
		/**
		 * Set only in onCommit, so it stays null if the dialog is never committed.
		 */
		private File selectedFile;
		
		
		static @Nullable File chooseFile(final UIContext context, final @NotNull  Data dialogTitle){
			FileChooserDialog dialog=new FileChooserDialog(context);			
			final XOKCancelDialog fileChooserDialog=DialogBuilder.forOKCancel(context)
					.owner(context)
					.content(dialog.formPanel)
					.onCommit(dialog::onCommit)
					.title(dialogTitle)
					.create();
			// The result is read right after show returns, so the code relies on show not
			// returning until the dialog has closed.
			fileChooserDialog.show();
			
			// Cancel yields null even if a file was entered; otherwise the file captured in
			// onCommit is returned.
			return fileChooserDialog.isCanceled() ? null : dialog.getFile();
		}
		
		private FileChooserDialog(UIContext context) {
			buildEditor();
		}
		
		private void onCommit(Runnable close) {
			// The dialog is closed first, and then the editor's file is stored in selectedFile.
			close.run();
			selectedFile=fileNameEditor.getFile();
		}
		
		File getFile() {
			return selectedFile;
		}

		
		
		private void buildEditor() {
			// The wrapper is built around the shared fileNameEditor and is the only component in
			// the dialog's form panel.
			final LNTrueTypeFontFileNameEditor editor=LNTrueTypeFontFileNameEditor.createLNTrueTypeFontFileNameEditorEmbedded(fileNameEditor);
			formPanel.add(0, 0, editor);
		}
		
	}
	
	
}
