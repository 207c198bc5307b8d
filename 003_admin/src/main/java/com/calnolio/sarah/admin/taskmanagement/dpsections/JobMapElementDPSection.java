/*
 * Builds the detail-panel section for a job map element. In detail-panel mode it adds an
 * "activated" checkbox and a row for sending the protocol: a recipient list editor if the server's
 * mail account config is activated, otherwise a read-only hint whose link navigates to that
 * config. It also adds an execute link and two tabs, one for trigger configuration and one for
 * error handling. The execute link first saves unsaved changes on a SwingWorker, then asks the
 * server to run the job. The server's result decides whether the application exits, restarts or
 * shows the execution log.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerViewDialogCreator;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.admin.taskmanagement.TaskManagementUserActions;
import com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel.DailyExecutionConfigPanel;
import com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel.DefaultExecutionConfigPanel;
import com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel.MonthlyExecutionConfigPanel;
import com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel.SingleExecutionConfigPanel;
import com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel.UrlExecutionConfigPanel;
import com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel.WeeklyExecutionConfigPanel;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;
import com.calnolio.sarah.shared.taskmanagement.JobTestExecutionResult;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.ButtonGroup;
import javax.swing.SwingWorker;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.mail.MailAccountConfig;

import org.jetbrains.annotations.NotNull;

/**
 * The general panel and both tabs bind their widgets to keys of the section model ("activated",
 * "recipients", "trigger", "executeFollowingTasks"), so edits go straight into the model that the
 * save action persists.
 */
public class JobMapElementDPSection extends DefaultDOMDPSection {

	public JobMapElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		super(uiContext, dpSectionModel, HelpID.create("TaskManagementDPSection.JobMap"), mode, options);

		// Widgets and tabs are built only in detail-panel mode. In any other mode the section
		// keeps only what the superclass sets up.
		if (mode.isDPSection()) {
			buildGeneralPanel();
		}
	}
	
	private void buildGeneralPanel() {
		PanelCheckBox activatedCheckBox = new PanelCheckBox(UIText.DE("aktiviert"));
		// The checkbox reads and writes the model's "activated" key.
		activatedCheckBox.setModelAndKey(getDPSectionModel(), "activated");
		addComponentNextToTypeLabel(activatedCheckBox, FormAlignment.EAST);
		
		// The server-supplied mail config is cast without a check and decides which of the two
		// protocol rows below is built.
		MailAccountConfig emailConfig = (MailAccountConfig) getSarahAccessBridge().getVirtualSocket().getServerInfo("eMailAccountConfig");
		if (emailConfig.isActivated()) {
			// The cell editor is set on a clone, so the shared factory format stays unchanged.
			LNCellFormat emailListCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			emailListCellFormat.setCellEditor(new StringField());
			// Each row of the list is one string recipient stored under the model's "recipients"
			// key.
			SimplePanelModelListEditorModel emailListModel = new SimplePanelModelListEditorModel(
					getDPSectionModel(), "recipients", UIText.DE("Empfänger"), emailListCellFormat,
					LNTableCellType.STRING_CELL_TYPE);
			ListEditor emailListEditor = new ListEditor(emailListModel);
			emailListEditor.setMoveAvailable(false);
			// Caps the editor at 150 pixels high while keeping its default maximum width.
			emailListEditor.setMaximumSize(new Dimension(emailListEditor.getMaximumSize().width, 150));
			addGeneralPanelRow(
					LNLabel.createCaption(UIText.DE("Protokoll senden:")), FormAlignment.LABEL_WEST,
					emailListEditor, FormAlignment.BOTH_FILL);
		} else {
			SimpleMediaDocumentSource linkModel = new SimpleMediaDocumentSource();
			MediaDocument doc = new MediaDocument();
			UIText administrationParam = UIText.DE("Senden von E-Mails");
			// The %1 placeholder inside the hyperlink tag is replaced by the administration
			// phrase, so that phrase becomes the link text.
			UIText textWithLink = UIText.textDE("Um E-Mails senden zu können, müssen Sie zunächst das <hyperlink>%1</hyperlink> aktivieren.").param("%1", administrationParam).build(); 
			// The tokenizer splits the text into a paragraph block and attaches the hyperlink
			// content to the phrase marked by the tag.
			doc.addBlock(new PhraseTokenizer(textWithLink,
					new HyperlinkContent(administrationParam, DisplayDataFormatContextManager.toDisplayString(administrationParam))).createParagraphBlock());
			linkModel.setMediaDocument(doc);
			EmbeddedHTMLEditor editor = new EmbeddedHTMLEditor(getUiContext(), linkModel, new ReadOnlyHTMLEditorConfig());
			// Navigation is always reported as available. The target string is ignored, and every
			// click goes to the same fixed e-mail account config object under "server_node".
			linkModel.setHyperlinkHandler(new MediaDocumentSourceHyperlinkHandler() {
				@Override
				public boolean isHyperlinkNavigationAvailable() {
					return true;
				}

				@Override
				public void handleHyperlink(UIContext uiContext, String targetString) {
					UIController.getInstance().getCurrentUIContainer().getUIContext().navigateTo(
							new ObjectIDNavigationPoint("server_node", Name.safeValueOf(getName()), SarahKeys.ObjectIDs.E_MAIL_ACCOUNT_CONFIG_OID));
				}
			});
			addGeneralPanelRow(
					LNLabel.createCaption(UIText.DE("Protokoll senden:")), FormAlignment.WEST,
					editor, FormAlignment.WEST);
		}

		LNHyperlink executeHyperlink = new LNHyperlink(UIText.DE("Ausführen"));
		executeHyperlink.addActionListener(executeListener);
		addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Aktion:")), FormAlignment.LABEL_WEST, executeHyperlink, FormAlignment.WEST);
		
		// The tabs are inserted at positions 0 and 1, so trigger configuration comes first and
		// error handling second.
		insertTab(0, new TriggerConfigTab());
		insertTab(1, new ErrorHandlingTab());
	}
	
	/**
	 * Runs the current node as a job map on the server, using its element ID and its toString text
	 * as the name, while a please-wait dialog is shown. This expects the model to be saved
	 * already, which the execute listener ensures.
	 */
	private void executeJob() {
		final JobMapElement elem = (JobMapElement) getDPSectionModel().getCurrentNode();
		try {
			ServerAccessCall<JobTestExecutionResult> call = () -> ServletAccess.get(TaskManagementPlainServlet.class).executeManually(elem.getElementID(), elem.toString());
			JobTestExecutionResult result = ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUiContext(),
					UIText.textDE("Die Job-Mappe '%1' wird ausgeführt...").param("%1", Text.safeValueOf(elem.toString())).build(), call);
			// The shutdown behaviour reported by the server wins over showing the log: SHUTDOWN
			// exits the application, RESTART restarts it, and any other value opens the log
			// dialog.
			if (result.getShutdownBehaviour() == JobShutdownBehaviour.SHUTDOWN) {
				Application.systemExitOK();
			} else if (result.getShutdownBehaviour() == JobShutdownBehaviour.RESTART) {
				Application.restart();
			} else {
				ProcessLoggerViewDialogCreator.showDialog(getUiContext().getXWindow(), getUiContext(), UIText.DE("Job-Mappe ausführen"), result.getLogElement(), true);
			}
		} catch (ServerAccessException exc) {
			// A server access failure only produces an error message; no log is shown and no
			// shutdown happens.
			ServerAccessUIUtil.showErrorMessage(getUiContext(), exc);
		}
	}
	
	/**
	 * This is a field initializer, so it has already run when the constructor calls
	 * buildGeneralPanel and attaches the listener. If the section has no unsaved changes, the job
	 * runs directly. Otherwise the user must agree to save first, and declining aborts the run.
	 */
	private ActionListener executeListener = e -> {
		if (getUiContext().getCurrentDOMSection().hasChanged()) {
			// save configuration before execution
			
			if (!LNOptionPane.showYesNoDialog(this, UIText.DE("Job-Mappe ausführen"), UIText.DE("Die Job-Mappe kann erst nach dem Speichern ausgeführt werden. Möchten Sie jetzt speichern?"))) {
				return;
			}
			

            final TaskManagementUserActions.SaveTaskManagementConfigUserAction saveUserAction = new TaskManagementUserActions.SaveTaskManagementConfigUserAction(getUiContext().getCurrentDOMSection(), false);
            SwingWorker<Void, Void> invokeInEventThreadAndWaitForServer = new SwingWorker<Void, Void>() {
                @Override
				protected Void doInBackground() throws Exception {
                    try {
                        // The save runs on the worker thread. If it reports that nothing was
                        // saved, the worker cancels itself so that done() skips the job execution.
                        saveUserAction.executeNow(null);
                        if (!saveUserAction.isSaved()) {
                            cancel(true);
                        }
                    } catch (Exception e) {
                        // Rethrowing makes the failure reappear as an ExecutionException from
                        // get() in done().
                        throw e;
                    }
                    return null;
                }

				@Override
				protected void done() {
					// done() runs on the Swing event thread. A successful save with no exception
					// from get() leads straight to executeJob().
					if (!isCancelled()) {
						try {
							get();
						} catch (InterruptedException | ExecutionException ex) {
							// The exception is unwrapped so the message shows the save failure
							// itself rather than the ExecutionException around it.
							Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
							LNOptionPane.showErrorMessage(getUiContext().getCurrentDOMSection().getXWindowOrNull(), UIText.DE("Job-Steuerung speichern"),
									UIText.textDE("Die Job-Steuerung konnte nicht gespeichert werden: %1").param("%1", Text.safeValueOf(String.valueOf(cause))).build());
							return;
						}
						executeJob();
					} else if (!saveUserAction.getErrorMessage().isNIL()) {
						LNOptionPane.showErrorMessage(getUiContext().getCurrentDOMSection().getXWindowOrNull(), UIText.DE("Job-Steuerung speichern"), saveUserAction.getErrorMessage());
					}
				}
			};
            invokeInEventThreadAndWaitForServer.execute();
		} else {
			executeJob();
		}
	};
	
	/**
	 * Lets the user pick a trigger from a list limited by the job's execution group type. It shows
	 * one configuration panel per trigger, each built on first use and then cached.
	 */
	private class TriggerConfigTab extends DOMDPSectionTab {
		private final ListSelectionField triggerSelector = new ListSelectionField();
		private final InnerFormPanel triggerFormPanel = new InnerFormPanel();
		/**
		 * The vertical flow collects the config panels as rows of triggerFormPanel; rows are only
		 * ever added, never removed.
		 */
		private final VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createEmbeddedDefault(triggerFormPanel);
		private final Map<JobExecutionTrigger, LNPanel> panelsByTrigger = new HashMap<JobExecutionTrigger, LNPanel>();
		/**
		 * The same controller drives column 0 of the basic panel and is passed to every config
		 * panel, so their label columns share one width.
		 */
		private final FormLayout.ColumnWidthController columnWidthController = new FormLayout.ColumnWidthController();
		/**
		 * This is null until the first showTriggerPanel call and afterwards is the one visible
		 * config panel.
		 */
		private LNPanel currentPanel;

		private TriggerConfigTab() {
			buildLayout();
		}

		@Override
		public Data getTabName() {
			return UIText.DE("Job-Steuerung");
		}

		@Override
		public @NotNull Symbol getSymbol() {
			return Symbol.NIL;
		}

		@Override
		protected Data getTooltip() {
			return Text.NIL;
		}

		@Override
		protected void kill() {
			// currently no cleanup needed
		}
		
		private void buildLayout() {
			InnerFormPanel basicPanel = new InnerFormPanel();
			FormLayout basicLayout = FormLayout.createEmbeddedDefault(basicPanel);
			basicLayout.setColumnWidthController(0, columnWidthController);
			
			basicLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Job starten:")));
			basicLayout.add(1, 0, triggerSelector);
			flowLayout.addRow(basicPanel, FormAlignment.HORIZONTAL_FILL);
			
			PanelComboBoxModel triggerModel = new PanelComboBoxModel(getDPSectionModel(), "trigger");
			// Only the triggers allowed for the model's "executionGroupType" are offered.
			triggerModel.setItemList(JobExecutionTrigger.getTriggerForExecutionGroupType((JobExecutionGroupType) getDPSectionModel().get("executionGroupType")));
			triggerModel.activate();
			triggerSelector.setModel(triggerModel);
			triggerSelector.addItemListener(e -> showTriggerPanel((JobExecutionTrigger) e.getItem()));
			
			// Shows the panel for the trigger already selected in the model, because the item
			// listener only reacts to later changes.
			showTriggerPanel((JobExecutionTrigger) triggerModel.getSelectedItem());
			
			LNScrollPane triggerScrollPane = LNScrollPane.create(triggerFormPanel);
			// The viewport, its border and the scroll pane are all made transparent so the tab
			// background shows through.
			triggerScrollPane.getViewport().setOpaque(false);
			triggerScrollPane.setViewportBorder(null);
			triggerScrollPane.setOpaque(false);
			
			add(0, 0, triggerScrollPane, FormAlignment.BOTH_FILL);
			addRowToFillIfSpaceAvailable(0);
			addColToFillIfSpaceAvailable(0);
		}
		
		/**
		 * Hides the current panel, then reuses the cached panel for the trigger or creates and
		 * appends a new one. For example, choosing DAILY, then WEEKLY, then DAILY again creates
		 * two rows and, on the third step, makes the first DAILY panel visible again.
		 */
		private void showTriggerPanel(JobExecutionTrigger trigger) {
			if (currentPanel != null) {
				currentPanel.setVisible(false);
			}
			LNPanel newPanel = panelsByTrigger.get(trigger);
			if (newPanel == null) {
				switch (trigger) {
				case SINGLE:			newPanel = new SingleExecutionConfigPanel(getDPSectionModel(), columnWidthController); break;
				case DAILY:				newPanel = new DailyExecutionConfigPanel(getDPSectionModel(), columnWidthController); break;	
				case WEEKLY:			newPanel = new WeeklyExecutionConfigPanel(getDPSectionModel(), columnWidthController); break;
				case MONTHLY:			newPanel = new MonthlyExecutionConfigPanel(getDPSectionModel(), columnWidthController); break;					
				// Only the URL panel also receives the current node's element ID.
				case URL_CALL: 			newPanel = new UrlExecutionConfigPanel(getDPSectionModel(), columnWidthController, getDPSectionModel().getCurrentNode().getElementID()); break;
				// SERVER_STARTUP and SERVER_SHUTDOWN use the same panel class, but each trigger
				// gets its own cached instance.
				case SERVER_STARTUP: 	newPanel = new DefaultExecutionConfigPanel(getDPSectionModel(), columnWidthController); break;
				case SERVER_SHUTDOWN: 	newPanel = new DefaultExecutionConfigPanel(getDPSectionModel(), columnWidthController); break;
				}
				panelsByTrigger.put(trigger, newPanel);
				flowLayout.addRow(newPanel, FormAlignment.HORIZONTAL_FILL);
				currentPanel = newPanel;
			} else {
				newPanel.setVisible(true);
				currentPanel = newPanel;
			}
		}	
	}
	
	/**
	 * Stores the "executeFollowingTasks" flag through two radio buttons: one writes true, the
	 * other false.
	 */
	private class ErrorHandlingTab extends DOMDPSectionTab {
		private final LNRadioButton runFollowingRadio = new LNRadioButton(UIText.DE("nachfolgende Jobs ausführen"));
		private final LNRadioButton skipFollowingRadio = new LNRadioButton(UIText.DE("nachfolgende Jobs nicht ausführen"));

		private ErrorHandlingTab() {
			buildLayout();
		}

		@Override
		public Data getTabName() {
			return UIText.DE("Verhalten bei Fehlern");
		}

		@Override
		public @NotNull Symbol getSymbol() {
			return Symbol.NIL;
		}

		@Override
		protected Data getTooltip() {
			return Text.NIL;
		}

		@Override
		protected void kill() {
			// currently no cleanup needed
		}
		
		private void buildLayout() {
			runFollowingRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "executeFollowingTasks", true));
			skipFollowingRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "executeFollowingTasks", false));
            // The button group keeps the two radios mutually exclusive, so exactly one value of
            // the flag is selected.
            ButtonGroup radioGroup = new ButtonGroup();
            radioGroup.add(runFollowingRadio);
            radioGroup.add(skipFollowingRadio);
			
            FormLayout layout = getFormLayout();
            layout.add(0, 0, LNLabel.createCaption(UIText.DE("Nachfolgende Jobs:")));
            layout.add(1, 0, runFollowingRadio);
            layout.add(1, 1, skipFollowingRadio);
            
            layout.setVerticalGapBefore(skipFollowingRadio, FormGap.MINOR_GAP);
		}	
	}
	
	/**
	 * Gets the access bridge singleton inside a privileged block, so the lookup runs with this
	 * code's own permissions.
	 */
	private static SarahAccessBridge getSarahAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) () -> SarahAccessBridge.getInstance());
	}
}
