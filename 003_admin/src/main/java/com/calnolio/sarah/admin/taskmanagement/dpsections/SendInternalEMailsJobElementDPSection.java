/*
 * Adds a tab to a job detail panel section that chooses which databases the job covers: all of
 * them, or an individual list stored under "modelKeys". The server's mail account config is read
 * once while the tab is built. When mail sending is activated, the tab shows two radio buttons
 * bound to "useAllDatabases" and a database list that is visible only for the individual choice.
 * Otherwise it shows only a read-only notice whose link leads to the server's e-mail account
 * configuration. Which of the two layouts appears stays fixed for the tab's lifetime.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.misc.DatabaseSelectionField;
import com.calnolio.sarah.shared.SarahKeys;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.mail.MailAccountConfig;

/**
 * {@link SendInternalEMailsJobElementDPSection} is a DPSection which configured
 * send my tasks jobs. All other job properties such as name, description, enabled/disabled etc. are managed by the related 
 * {@link AbstractJobElementDPSection} base class.
 */
public class SendInternalEMailsJobElementDPSection extends AbstractJobElementDPSection {

	/**
	 * Creates a new SendInternalEMailsJobElementDPSection
	 * @param uiContext the UIContext to use 
	 * @param dpSectionModel the DPSectionModel to use 
	 * @param mode the Mode to use 
	 * @param options the Options to use 
	 */
    public SendInternalEMailsJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        // The base class receives the help ID; the tab is only added in detail-panel modes.
        super(uiContext, dpSectionModel, HelpID.create("TaskManagementDPSection.SendMyTasksJob"), mode, options);

        if (mode.isDPSection()) {
            // Index 0 makes the database tab the first tab.
            insertTab(0, new InternalMailConfigurationTab());
        }
    }

//====================================================================================================================

    /**
     * Configuration tab for the databases to include; shows an activation notice while e-mail sending is disabled.
     */
    private class InternalMailConfigurationTab extends AbstractJobConfigurationTab {

        private final InnerFormPanel mainPanel = new InnerFormPanel();

        private final LNRadioButton allDatabasesButton = new LNRadioButton(UIText.DE("Alle Datenbanken"));
        private final LNRadioButton individualButton = new LNRadioButton(UIText.DE("Individuell"));

        /**
         * Created only when mail sending is activated; the listener below is registered only in
         * that same branch.
         */
        private ListEditor databaseListEditor;
        private final ItemListener selectionListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Registered on both buttons. A switch inside the ButtonGroup fires a deselect on
                // one button and a select on the other, and both calls set the same visibility
                // from individualButton.
                databaseListEditor.setVisible(individualButton.isSelected());
            }
        };

        /**
         * Creates a new InternalMailConfigurationTab
         */
        private InternalMailConfigurationTab() {
            // buildComponents must fill mainPanel before initConfigurationTab receives it.
            buildComponents();
            initConfigurationTab(mainPanel);
        }

        private void buildComponents() {
	        FormLayout layout = FormLayout.createEmbeddedDefault(mainPanel);
	
	        // Decides once which of the two layouts is built; nothing here rebuilds the tab if
	        // activation changes later.
	        MailAccountConfig config = (MailAccountConfig) getAccessBridge().getVirtualSocket().getServerInfo("eMailAccountConfig");
	        if (config.isActivated()) {
		        // Both radio models write the same key: TRUE for all databases, FALSE for an
		        // individual list.
		        allDatabasesButton.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useAllDatabases", Boolean.TRUE));
		        individualButton.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useAllDatabases", Boolean.FALSE));
		
		        // The group keeps the two buttons mutually exclusive.
		        ButtonGroup buttonGroup = new ButtonGroup();
		        buttonGroup.add(allDatabasesButton);
		        buttonGroup.add(individualButton);
	
		        allDatabasesButton.addItemListener(selectionListener);		        
		        individualButton.addItemListener(selectionListener);		        
		
				DatabaseSelectionField dbField = new DatabaseSelectionField(null);
		        LNCellFormat templateFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		        templateFormat.setCellEditor(dbField);
		        DatabaseListEditorModel databaseListEditorModel = new DatabaseListEditorModel(getDPSectionModel(), "modelKeys", templateFormat);
		        
				databaseListEditor = new ListEditor(databaseListEditorModel);
		        databaseListEditor.setMoveAvailable(false);
		
		        // Initial visibility follows the stored choice, since the listener only reacts to
		        // later changes.
		        databaseListEditor.setVisible(individualButton.isSelected());
		
		        layout.add(0, 0, LNLabel.createCaption(UIText.DE("Datenbanken:")));
		        layout.add(1, 0, allDatabasesButton);
		        layout.add(1, 1, individualButton);
		        layout.add(1, 2, databaseListEditor);
		    
		        // A minor gap keeps the two radio buttons closer together than the default
		        // spacing.
		        layout.setVerticalGapBefore(individualButton, FormGap.MINOR_GAP);
	        } else {
	            // Builds the same activation notice as the e-mail job section: one paragraph whose
	            // hyperlink text is also its target string.
	            SimpleMediaDocumentSource emmds = new SimpleMediaDocumentSource();
	            MediaDocument mediaDocument = new MediaDocument();
	            UIText text = UIText.DE("Senden von E-Mails");
	            String hyperlink = DisplayDataFormatContextManager.toDisplayString(text);
	            UIText uiText = UIText.textDE("Um E-Mails senden zu können, müssen Sie zunächst das <hyperlink>%1</hyperlink> aktivieren.").
					param("%1", text).build();
	            PhraseTokenizer pt = new PhraseTokenizer(uiText, new HyperlinkContent(text, hyperlink));
	            mediaDocument.addBlock(pt.createParagraphBlock());
	            emmds.setMediaDocument(mediaDocument);
	            EmbeddedHTMLEditor disabledNoticeEditor = new EmbeddedHTMLEditor(getUiContext(), emmds, new ReadOnlyHTMLEditorConfig());
		    	emmds.setHyperlinkHandler(new MediaDocumentSourceHyperlinkHandler() {
		
		    		@Override
		    		public boolean isHyperlinkNavigationAvailable() {
		    			return true;
		    		}
		    	
		    		@Override
		    		public void handleHyperlink(UIContext uiContext, String hyperlink) {
		    	        UIController uiController = UIController.getInstance();
		    	        UIContext context = uiController.getCurrentUIContainer().getUIContext();
		    			// Ignores the passed context and hyperlink string and navigates the active
		    			// container to the e-mail account config under the server node, named
		    			// after this tab.
		    			context.navigateTo(new ObjectIDNavigationPoint("server_node", Name.safeValueOf(InternalMailConfigurationTab.this.getName()), SarahKeys.ObjectIDs.E_MAIL_ACCOUNT_CONFIG_OID));
		    		}
		    	});
		
		    	// In this branch the notice is the only component in the panel.
		    	layout.add(0, 0, disabledNoticeEditor);
	        }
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
