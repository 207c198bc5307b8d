/*
 * Shows one corporate design image resource in a detail panel and lets the user replace or
 * download the image file. initDPSection binds the type and name widgets to the model, creates the
 * resource label for the size row, builds tabs with an image tab first and the description tab
 * after it, and then lays everything out. activate and deactivate are passed on to the tabs and
 * the resource label, and activate points the label at the current explorer node's object ID. Both
 * links share one listener, which dispatches on the event source. Replacing uses an image file
 * chooser, a confirmation prompt, an upload that returns a temporary key, and a servlet update;
 * downloading saves the file as png and adds the saved file to the recent items list.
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
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.corporatedesign.LNResourceLabel;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.CorporateDesignServlet;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionListener;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.OfficeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section to display a corporate design image resource.
 */
public class CorporateDesignImageDPSection extends NonScrollingDPSection {
	
	private final FormPanel generalPanel=new FormPanel(UIText.DE("Allgemein"), true);
	private final LNLabel typeCaption=LNLabel.createCaption(UIText.DE("Typ:"));
	private final PanelTypeLabel typeLabel=PanelTypeLabel.createForElementConfiguration();
	private final LNLabel nameCaption=LNLabel.createCaption(UIText.DE("Name:"));
	private final PanelDataField nameField=new PanelDataField(context, Name.TYPE);
	private final LNLabel sizeCaption=LNLabel.createCaption(UIText.DE("Gr\u00f6\u00dfe:"));
	/**
	 * Not final because it is created in initDPSection; it is null before that call, so activate,
	 * deactivate and buildLayout depend on initDPSection having run.
	 */
	private LNResourceLabel resourceLabel;
	private final LNLabel actionsCaption = LNLabel.createCaption(UIText.DE("Aktionen:"));
	private final LNHyperlink replaceLink=new LNHyperlink(UIText.DE("Ersetzen"));
	private final LNHyperlink downloadLink=new LNHyperlink(UIText.DE("Herunterladen"));
	

	private DPSectionTabManager tabManager;
	
	
	@Override
	public void initDPSection() {
		typeLabel.setModelAndKey(model, "key_type", "oid");
		nameField.setModelAndKey(model, "name");
		// Must be created before buildLayout adds it to the size row.
		resourceLabel=new LNResourceLabel(true);
		initTabs();
		replaceLink.addActionListener(actionHandler);
		downloadLink.addActionListener(actionHandler);
		buildLayout();
	}
	
	@Override
	public Class getDPSectionModelClass() {
		return DefaultDPSectionModel.class;
	}
	
	@Override
	public void activate() {
		tabManager.activate();
		// The OID is set on each activation, before the label is activated, from the explorer node
		// that the model context reports at that moment.
		resourceLabel.setResourceOID(DefaultDPSectionModel.getCurrentExplorerNode((IdentifiableView) model.getContext().getCurrentExplorerNode()).getObjectID());
		resourceLabel.activate();
	}
	
	@Override
	public void deactivate() {
		// Mirrors activate by deactivating both the tabs and the resource label.
		tabManager.deactivate();
		resourceLabel.deactivate();
	}
	
	@Override
	public DetailPanelTitleComponent[] getTitleComponents() {
		return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(context) };
	}
	
	@Override
	public void setUsableComponents(boolean usable) {
		// The same inverse rule as in the font section applies: the links are enabled only when
		// usable is false and the mode is WRITE_ACCESS.
		final boolean isWriteAccess=getDPSectionModel().getDPSectionMode()==DPSectionModel.DPSectionMode.WRITE_ACCESS;
		generalPanel.setUsable(usable);
		tabManager.setUsable(usable);
		replaceLink.setUsable(!usable && isWriteAccess);
		downloadLink.setUsable(!usable&&isWriteAccess);
	}
	
	
	@Override
	public Data getTitle() {
		return UIText.DE("Grafik");
	}
	
	@Override
	public @Nullable HelpID getHelpID() {
		return HelpID.create(CorporateDesignImageDPSection.class.getSimpleName());
	}
	
	
	private void buildLayout() {
		tabManager.initUI();
		//Layout for generalPanel
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		generalPanel.add(0, 0, typeCaption, FormPanel.LABEL_WEST);
		generalPanel.add(1, 0, 2, 1, typeLabel, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 1, nameCaption, FormAlignment.LABEL_WEST);
		generalPanel.add(1, 1, 2, 1, nameField, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 2, sizeCaption, FormAlignment.LABEL_WEST);
		// The resource label takes the place of a plain size label in the size row.
		generalPanel.add(1, 2, 2, 1, resourceLabel, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 3, actionsCaption,FormAlignment.LABEL_WEST);
		generalPanel.add(1, 3, replaceLink);
		generalPanel.add(1, 4, downloadLink);
		generalPanel.addColToFillIfSpaceAvailable(downloadLink);
		// Both crunch sizes, for the download link's column and for the tab row, are the literal
		// 20.
		generalPanel.setColToCrunchIfNecessary(downloadLink, 20);
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		//Layout for the whole section
		VerticalFormFlowLayout layout=VerticalFormFlowLayout.createForDetailPanel(this);
		layout.addRow(generalPanel);
		layout.addRow(tabManager.getUIComponent());
		layout.setCrunchableRow(tabManager.getUIComponent(), 20);
	}
	
	private void initTabs() {
		// The image tab is the primary tab, and the description tab is the single additional one.
		tabManager=new DPSectionTabManager(new CorporateDesignImageDPSectionTab(),
				new DPSectionTab[] { new DescriptionDPSectionTab("descriptionMediaDocument", "name") }
		);
		tabManager.initDPSection(this);
	}
	
	
	/**
	 * One listener serves both links and dispatches on the identity of the event source; any other
	 * source throws IllegalStateException, which can only happen if the handler is added to a
	 * further component.
	 */
	private final ActionListener actionHandler=(event)->{
		if (event.getSource()==replaceLink)
			replaceImage();
		else if (event.getSource()==downloadLink)
			downloadImage();
		else 
			throw new IllegalStateException("snh - unhandled condition "+event.getSource());
	};
	
	private void replaceImage() {
		final IdentifiableView currentExplorerNode=((DefaultDPSectionModel)model).getCurrentExplorerNode();
		// The chooser is limited by the image file filter and owned by this section's window; null
		// on cancel ends the method without changes.
		File file=LisaFileSupport.displayOpenFileChooser(LisaFileSupport.IMAGE_FILE_FILTER, UIText.DE("Datei-Auswahl"), getXWindow());
		if(file==null)
			return;
		// The prompt shows the existing "fileoriginalname" value and the chosen file's name;
		// answering no stops before any upload.
		boolean proceed= LNOptionPane.showYesNoDialog(CorporateDesignImageDPSection.this, UIText.DE("Datei-Upload"),
				UIText.textDE("M\u00f6chten Sie die bestehende Datei '%1' durch die Datei '%2' ersetzen?")
					.param("%1", Text.safeValueOf(model.get("fileoriginalname").toString()))
					.param("%2", Text.safeValueOf(file.getName())).build());
		if(!proceed)
			return;
		
		// The file is uploaded tagged as an image resource; a null key stops the method before the
		// servlet is called.
		final String tempServerFileKey=getSarahAccessBridge().getFileUploadService()
				.upload(new FileTransmissionContext(file.toPath(), FileTransmissionType.Upload, FileContextType.CorporateDesignResourceImage), context);
		if(tempServerFileKey==null)
			return;
		
		try {
			// The object ID of the node captured before the dialogs receives the uploaded key; a
			// ServerAccessException is shown as an error message.
			ServletAccess.get(CorporateDesignServlet.class).updateImage(currentExplorerNode.getObjectID(), tempServerFileKey);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
		}
	}
	
	
	private void downloadImage() {
		try {
			final IdentifiableView currentExplorerNode=((DefaultDPSectionModel)model).getCurrentExplorerNode();
			// The server first issues a temporary key for the stored image, and the file is then
			// saved with the extension "png"; when the service returns a saved file, that file is
			// added to the platform's recent items.
			final String tempServerFileKey=ServletAccess.get(CorporateDesignServlet.class).readDownloadKey(currentExplorerNode.getObjectID());
			getSarahAccessBridge().getFileDownloadService().downloadAndSaveFile(context, tempServerFileKey, "png")
					.ifPresent(file->OfficeUtil.getPlatformDependencyInstance().addToRecentItems(file));
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
		}
	}
	
	
	private static SarahAccessBridge getSarahAccessBridge() {
		// Same privileged singleton lookup as in the font section.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>)SarahAccessBridge::getInstance);
	}

	
}
