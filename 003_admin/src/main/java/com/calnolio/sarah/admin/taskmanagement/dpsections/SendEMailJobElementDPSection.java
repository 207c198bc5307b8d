/*
 * Adds a mail configuration tab to a job detail panel section and binds recipients, subject and
 * HTML content to the section model under "recipients", "subject" and "content". The tab builds
 * both the mail form and a read-only notice, and places the two in the same layout cell. The
 * notice's link leads to the server's e-mail account configuration. It then reads the server's
 * mail account config to show exactly one of them, and records the activation state under
 * "eMailActivated". The content editor is backed by a nested document source that reads and writes
 * the section model directly.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.HTMLEditorConfig;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.SarahKeys;

import java.awt.Dimension;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.EnumSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.mail.MailAccountConfig;

import org.jetbrains.annotations.NotNull;

/**
 * {@link SendEMailJobElementDPSection} is a DPSection which configured
 * e-Mail jobs. All other job properties such as name, description, enabled/disabled etc. are managed by the related 
 * {@link AbstractJobElementDPSection} base class.
 */
public class SendEMailJobElementDPSection extends AbstractJobElementDPSection {
//====================================================================================================================
    /**
     * Creates a new SendEMailJobElementDPSection
     * @param uiContext the UIContext to use
     * @param dpSectionModel the DPSectionModel to use
     * @param mode the Mode to use
     * @param options the Options to use
     */
    public SendEMailJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        // The base class receives the help ID; the mail tab is only added when the mode is a
        // detail-panel mode.
        super(uiContext, dpSectionModel, HelpID.create("TaskManagementDPSection.SendMail"), mode, options);

        if (mode.isDPSection()) {
            // Index 0 makes the mail tab the first tab.
            insertTab(0, new MailConfigurationTab());
        }
    }

//====================================================================================================================
    /**
     * Configuration tab for recipients, subject and content of the e-mail.
     */
    private class MailConfigurationTab extends AbstractJobConfigurationTab {

        /**
         * Root panel handed to initConfigurationTab; it holds the mail form and the activation
         * notice in one shared cell.
         */
        private final InnerFormPanel mainPanel = new InnerFormPanel();

        private final InnerFormPanel recipientsPanel = new InnerFormPanel();

        private final LNLabel recipientsLabel = LNLabel.createCaption(UIText.DE("Empfänger:"));
        private final ListEditor recipientsEditor = new ListEditor();

        private final PanelStringField subjectField = new PanelStringField();
        /**
         * Assigned in buildComponents and toggled against recipientsPanel by updateVisibility, so
         * it must exist before updateVisibility runs.
         */
        private EmbeddedHTMLEditor disabledNoticeEditor;
        /**
         * Edits made here flow through MailContentDocumentSource into the "content" key of the
         * section model.
         */
        private EditableHTMLEditor contentEditor;

        //----------------------------------------------------------------------------------------------------
        /**
         * Creates a new MailConfigurationTab
         */
        private MailConfigurationTab() {
            // Order matters: updateVisibility toggles components that buildComponents creates, and
            // initConfigurationTab receives the fully populated main panel.
            buildComponents();
            updateVisibility();
            initConfigurationTab(mainPanel);
        }

        //----------------------------------------------------------------------------------------------------
        private void buildComponents() {
	        FormLayout layout = FormLayout.createEmbeddedDefault(mainPanel);

	        // Recipients are kept as a list of strings under the "recipients" key, and row
	        // reordering is turned off.
	        RecipientListEditorModel recipientListEditorModel = new RecipientListEditorModel(getDPSectionModel(), "recipients");
	        recipientsEditor.setModel(recipientListEditorModel);
	        recipientsEditor.setMoveAvailable(false);
	        // Keeps the editor's current maximum width but caps its height at 150 pixels.
	        Dimension prefSize = recipientsEditor.getMaximumSize();
	        recipientsEditor.setMaximumSize(new Dimension(prefSize.width, 150));

	        SimpleMediaDocumentSource emmds = new SimpleMediaDocumentSource();
	        MediaDocument mediaDocument = new MediaDocument();
	        UIText text = UIText.DE("Senden von E-Mails");
	        // The display string of the link text doubles as the hyperlink target; the handler
	        // below ignores that target and always navigates to the same place.
	        String hyperlink = DisplayDataFormatContextManager.toDisplayString(text);
	        UIText uiText = UIText.textDE("Um E-Mails senden zu können, müssen Sie zunächst das <hyperlink>%1</hyperlink> aktivieren.").
				param("%1", text).build();
	        // The tokenizer pairs the translated sentence, whose %1 is wrapped in hyperlink
	        // markup, with the hyperlink content, and yields one paragraph for the notice.
	        PhraseTokenizer pt = new PhraseTokenizer(uiText, new HyperlinkContent(text, hyperlink));
	        mediaDocument.addBlock(pt.createParagraphBlock());
	        emmds.setMediaDocument(mediaDocument);
	        // Read-only config, so the notice can be clicked through its hyperlink handler but not
	        // edited.
	        disabledNoticeEditor = new EmbeddedHTMLEditor(getUiContext(), emmds, new ReadOnlyHTMLEditorConfig());
	    	emmds.setHyperlinkHandler(new MediaDocumentSourceHyperlinkHandler() {

	    		@Override
	    		public boolean isHyperlinkNavigationAvailable() {
	    			return true;
	    		}
	    	
	    		@Override
	    		public void handleHyperlink(UIContext uiContext, String hyperlink) {
	    	        UIController uiController = UIController.getInstance();
	    	        UIContext context = uiController.getCurrentUIContainer().getUIContext();
	    			// Both the passed context and the hyperlink string are ignored. Navigation
	    			// goes through the currently active UI container to the e-mail account config
	    			// object under the server node, named after this tab.
	    			context.navigateTo(new ObjectIDNavigationPoint("server_node", Name.safeValueOf(MailConfigurationTab.this.getName()), SarahKeys.ObjectIDs.E_MAIL_ACCOUNT_CONFIG_OID));
	    		}
	    	});

	        // Bound directly to the "subject" key, with no extra conversion.
	        subjectField.setModelAndKey(getDPSectionModel(), "subject");

	        MailContentDocumentSource contentSource = new MailContentDocumentSource(getUiContext(), getDPSectionModel());
	        contentSource.setHyperlinkHandler(new MediaDocumentSourceHyperlinkHandler() {

	        	@Override
        		public boolean isHyperlinkNavigationAvailable() {
        			return true;
        		}
        	
	        	@Override
	        	public void handleHyperlink(UIContext uiContext, String uid) {
		    		UIController uiController = UIController.getInstance();
		    		UIContext context = uiController.getCurrentUIContainer().getUIContext();

		    		// Content links are opened through the controller's generic open-hyperlink
		    		// action for the clicked uid. When no action can be created, the click does
		    		// nothing.
		    		AbstractUserAction action = UIController.getInstance().createOpenHyperlinkUserAction(context, uid, false);
					if (action != null) {
		    			action.executeNow(null);
		    		}
	        	}
	        });
	        // The same source object serves as the document source and as the editor
	        // configuration.
	        contentEditor = new EditableHTMLEditor(getUiContext(), contentSource, contentSource);
	        contentEditor.setUsable(true);

	        FormLayout recipientsLayout = FormLayout.createEmbeddedDefault(recipientsPanel);
	        recipientsLayout.add(0, 0, recipientsLabel, FormAlignment.LABEL_WEST);
	        recipientsLayout.add(1, 0, recipientsEditor, FormAlignment.HORIZONTAL_FILL);

	        recipientsLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Betreff:")));
	        recipientsLayout.add(1, 1, subjectField, FormAlignment.HORIZONTAL_FILL);

	        recipientsLayout.add(0, 2, LNLabel.createCaption(UIText.DE("Inhalt:")), FormAlignment.LABEL_WEST);
	        recipientsLayout.add(1, 2, contentEditor, FormAlignment.BOTH_FILL);

	        // Column 1 and row 2 take any spare space, so the content editor grows while the label
	        // column and the recipient and subject rows stay compact.
	        recipientsLayout.addColumnToFillIfSpaceAvailable(1);
	        recipientsLayout.addRowToFillIfSpaceAvailable(2);

	        // Both components go into cell (0,0); updateVisibility hides one of them, so only the
	        // mail form or the notice is shown.
	        layout.add(0, 0, recipientsPanel, FormAlignment.BOTH_FILL);
	        layout.add(0, 0, disabledNoticeEditor, FormAlignment.NORTH_FILL);

	        layout.addColumnToFillIfSpaceAvailable(0);
	        layout.addRowToFillIfSpaceAvailable(0);
        }

        /**
         * Shows the mail settings if e-mail sending is activated on the server, otherwise the activation notice.
         */
        private void updateVisibility() {
	        // Read once per call from the server info; nothing here reacts to later changes of the
	        // activation state.
	        MailAccountConfig config = (MailAccountConfig) getAccessBridge().getVirtualSocket().getServerInfo("eMailAccountConfig");
	        if (config.isActivated()) {
		        recipientsPanel.setVisible(true);
			    disabledNoticeEditor.setVisible(false);
	        } else {
		        recipientsPanel.setVisible(false);
		        disabledNoticeEditor.setVisible(true);
	        }
	        // Also stores the flag in the section model, so model users can see whether mail
	        // sending was activated when the tab was built.
	        getDPSectionModel().set("eMailActivated", config.isActivated());
        }
    }


	//----------------------------------------------------------------------------------------------------
    /**
     * List editor model for the e-mail recipients.
     */
    private static class RecipientListEditorModel extends AbstractPanelModelListEditorModel<String> {

        /**
         * One shared format for every cell and for the empty insert row, with a plain string field
         * as cell editor.
         */
        private final LNCellFormat traversableFormat;

        public RecipientListEditorModel(PanelModel panelModel, String panelModelKey) {
            super(panelModel, 0, panelModelKey, new String[0]);

            traversableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            traversableFormat.setCellEditor(new StringField());
        }

        @Override
        public void insertRow(int row, Object value) {
            // Values are cast to String and inserted at the given position of the backing list;
            // listeners are then notified so the panel model sees the change.
            getList().add(row, (String) value);
            fireModelChanged();
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object value) {
        	// Blank entries are refused: "   " trims to empty and returns false, while " x " is
        	// accepted and stored untrimmed.
        	String recipient = value.toString();
            if (recipient.trim().isEmpty()) {
                return false;
            }

            return true;
        }

        @Override
        public String getValue(int row, int column) {
            // There is only one column, so the column index is ignored.
            return getList().get(row);
        }

        @Override
        public void setValue(int row, int column, Object value) {
            // Replaces the entry in place and notifies listeners, the same way insertRow does.
            getList().set(row, (String) value);
            fireModelChanged();
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column) {
            return traversableFormat;
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return traversableFormat;
        }

        @Override
        @NotNull
        public Data getColumnLabel(int rowIndexContainingColumnLabel, int column) {
            return UIText.DE("Empfänger");
        }
    }
    

    
    /**
     * Adapts the "content" entry of the section model to the HTML editor, acting as both its
     * document source and its editor configuration.
     */
    private static final class MailContentDocumentSource extends AbstractMediaDocumentSource implements HTMLEditorConfig {

    	private final DOMDPSectionModel dpSectionModel;
    	private final DOMUIContext uiContext;
    
    	private MailContentDocumentSource(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel) {
    		super();
    		this.dpSectionModel = dpSectionModel;
    		this.uiContext = uiContext;
    	}
    
    	// ----------------------------------------------------------------------------------
    	// MediaDocumentSource
    	// ----------------------------------------------------------------------------------
    	@Override
    	public FileAvailability getMediaDocumentFileAvailability() {
    		return FileAvailability.YES_LOAD_NOW_AUTOMATICALLY;
    	}
    
    	@Override
    	public byte getMediaDocumentIconAvailableType() {
    		return 3;
    	}
    	
    	// ----------------------------------------------------------------------------------
    	// HTMLEditorConfig
    	// ----------------------------------------------------------------------------------
    
    	@Override
    	public Set<HTMLEditorElement> getAvailableElementsToCreate() {
    		EnumSet<HTMLEditorElement> result = EnumSet.allOf(HTMLEditorElement.class);
    		result.remove(HTMLEditorElement.TEXT_TEMPLATE);
    		result.remove(HTMLEditorElement.DOT);
    		result.remove(HTMLEditorElement.TODO);
    		return result;
    	}
    	
    	@Override
    	public boolean shouldShowButtonsPanel() {
    		return true;
    	}
    	
    	/**
    	 * Text templates are removed from the available elements above, so this lookup returns
    	 * null.
    	 */
    	@Override
    	public TextTemplate getTextTemplate(String id) {
    		// not used
    		return null;
    	}
    	
    	@Override
    	public TextTemplate showTextTemplateEditor(UIContext uiContext) {
    		// not used
    		return null;
    	}
    	
    	@Override
    	public boolean isFatObjectsAllowed() {
    		return true;
    	}
    
    	@Override
    	public void changedByEditor(MediaDocumentSource.EditorCallback callback) {
    		// Only valid edits are written back; an invalid callback leaves the stored content
    		// unchanged.
    		if (callback.isValid()) {
    			dpSectionModel.set("content", callback.createMediaDocument(false));
    		}
    	}
    
    
    	@Override
    	public void loadAsynchronously(MediaDocumentFile file, File localCopyFile, FileLoaderObserver result) {
    		// not used
    		throw new UnsupportedOperationException("snh - not implemented yet: loadAsynchronously");
    	}
    	
    	@Override
    	public void loadAsynchronously(AbstractMediaDocumentImage image) {
    		// not used
    		throw new UnsupportedOperationException("snh - not implemented yet: loadAsynchronously");
    	}
    
    	@Override
    	public MediaDocument getMediaDocument() {
    		// Reads straight from the model, so the editor shows whatever "content" currently
    		// holds.
    		return (MediaDocument) dpSectionModel.get("content");
    	}
    		
    	@Override
    	public Data getMediaDocumentTitle() {
    		// The title has two lines: the current DOM section name, then the current node's
    		// string form.
    		return UITextBlock.textGlobal("%1\n%2").
				param("%1", uiContext.getCurrentDOMSection().getSectionConfig().getDOMSectionName()).
				param("%2", TextBlock.safeValueOf(dpSectionModel.getCurrentNode().toString())).
				build();
    	}
    }


	/**
	 * Returns the Sarah access bridge.
	 * @return {@link SarahAccessBridge}
	 */
	private static SarahAccessBridge getAccessBridge() {
		// getInstance runs inside doPrivileged, so it uses the privileges of this code rather than
		// those of its callers.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

}
