/*
 * Base for detail-panel sections of job elements. In DP-section mode it adds an "aktiviert"
 * checkbox bound to the model key "activated" and an "Ausführen" link that runs the current job on
 * the server. If the section has unsaved changes, running first asks to save, saves in a
 * SwingWorker through the save action, and runs the job only if saving succeeded. The server's
 * result then decides between exiting the application, restarting it, or showing the job's process
 * log. A nested tab base builds a "Konfiguration" tab that holds a configuration panel in a scroll
 * pane.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerViewDialogCreator;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.admin.taskmanagement.TaskManagementUserActions;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;
import com.calnolio.sarah.shared.taskmanagement.JobTestExecutionResult;

import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for JobElement DP-Sections.
 */
public abstract class AbstractJobElementDPSection extends DefaultDOMDPSection {

    /**
     * Its usability is governed by the model's "isAncestorActivated" value, not by the usability
     * the framework requests.
     */
    private final PanelCheckBox activatedCheckBox = new PanelCheckBox(UIText.DE("aktiviert"));

    public AbstractJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, @Nullable HelpID helpID,
            DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(uiContext, sectionModel, helpID, mode, options);

        // Sections built in other modes get no checkbox row and no run link.
        if (mode.isDPSection()) {
            initUi();
        }
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean newUsable) {
        // For the checkbox, newUsable is ignored and the Boolean model value "isAncestorActivated"
        // is returned. For example, a job under a deactivated ancestor stays unusable even when
        // the framework asks for usable.
        if (((Object) usable).equals(activatedCheckBox)) {
            return (Boolean) getDPSectionModel().get("isAncestorActivated");
        }
        return super.shouldSetUsable(usable, newUsable);
    }

    /**
     * Initializes the UI of the task's DP-Section (i.e. the 'activated' checkbox and the test-execution link)
     */
    private void initUi() {
        activatedCheckBox.setModelAndKey(getDPSectionModel(), "activated");
        addComponentNextToTypeLabel(activatedCheckBox, FormAlignment.EAST);

        LNHyperlink executeLink = new LNHyperlink(UIText.DE("Ausführen"));
        executeLink.addActionListener(onRunClicked);
        addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Aktion:")), FormAlignment.LABEL_WEST,
                executeLink, FormAlignment.WEST);
    }

    /**
     * Although this is declared after initUi, it is an instance field initializer, so it is
     * assigned as soon as the super constructor returns and initUi already sees it non-null.
     */
    private final ActionListener onRunClicked = evt -> {
        if (getUiContext().getCurrentDOMSection().hasChanged()) {//first check if the section has already been changed
            if (!LNOptionPane.showYesNoDialog(AbstractJobElementDPSection.this, UIText.DE("Job ausführen"),
                    UIText.DE("Der Job kann erst nach dem Speichern ausgeführt werden. Möchten Sie jetzt speichern?"))) {
                return;
            }
            //in this case we want to save and execute, if saving is successful

            TaskManagementUserActions.SaveTaskManagementConfigUserAction saveUserAction = new TaskManagementUserActions.SaveTaskManagementConfigUserAction(
                    getUiContext().getCurrentDOMSection(), false);

            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    // Runs the save on the worker thread. Cancelling when nothing was saved makes
                    // done() skip the job run.
                    saveUserAction.executeNow(null);
                    if (!saveUserAction.isSaved()) {
                        cancel(true);
                    }
                    return null;
                }
                @Override
                protected void done() {
                    // get() rethrows an exception from doInBackground as an ExecutionException.
                    // Its cause is shown and the job is not run.
                    if (!isCancelled()) {
                        try {
                            get();
                        } catch (InterruptedException | ExecutionException ex) {
                            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                            LNOptionPane.showErrorMessage(getUiContext().getXWindow(), UIText.DE("Job-Steuerung speichern"),
                                    UIText.textDE("Die Job-Steuerung konnte nicht gespeichert werden: %1").param("%1", Text.safeValueOf(String.valueOf(cause))).build());
                            return;
                        }
                        executeJob();
                    } else if (!saveUserAction.getErrorMessage().isNIL()){
                        LNOptionPane.showErrorMessage(getUiContext().getXWindow(), UIText.DE("Job-Steuerung speichern"),
                                saveUserAction.getErrorMessage());
                    }
                }
            }.execute();
        } else {
            executeJob();
        }

    };

    private void executeJob() {
        // The current node is cast to AbstractJobElement. Its element ID and display text are
        // passed to the server, and the text is also used in the please-wait message.
        AbstractJobElement currentJobElement = (AbstractJobElement) (Object) getDPSectionModel().getCurrentNode();
        try {
            ServerAccessCall call =
                    () -> ServletAccess.get(TaskManagementPlainServlet.class)
                            .executeManually(currentJobElement.getElementID(), currentJobElement.toString());
            JobTestExecutionResult exdecutionResult = (JobTestExecutionResult) ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(
                    getUiContext(),
                    UIText.textDE("Der Job '%1' wird ausgeführt...").param("%1", Text.safeValueOf(currentJobElement.toString())).build(),
                    call);
            // SHUTDOWN exits the client and RESTART restarts it. Any other behaviour shows the
            // returned log element in a process-log dialog.
            if (exdecutionResult.getShutdownBehaviour() == JobShutdownBehaviour.SHUTDOWN) {
                Application.systemExitOK();
            } else if (exdecutionResult.getShutdownBehaviour() == JobShutdownBehaviour.RESTART) {
                Application.restart();
            } else {
                ProcessLoggerViewDialogCreator.showDialog(getUiContext().getXWindow(), getUiContext(),
                        UIText.DE("Job ausführen"), exdecutionResult.getLogElement(), true);
            }
        } catch (ServerAccessException e) {
            // Server access failures are reported in a dialog, and the application keeps running.
            ServerAccessUIUtil.showErrorMessage(getUiContext(), e);
        }
    }

    /**
     * Tabs built on this base have the fixed name "Konfiguration", no symbol and no tooltip.
     * Subclasses supply the panel through initConfigurationTab.
     */
    protected abstract static class AbstractJobConfigurationTab extends DOMDPSectionTab {
        @Override
        public @NotNull Data getTabName() {
            return UIText.DE("Konfiguration");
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
        }

        /**
         * Adds <code>configPanel</code> to this tab, wrapped in an {@link LNScrollPane LNScrollPane}, so that
         * scroll-bars can be shown if the window does not have enough space. The scroll pane is forced to
         * fill the entire space of this tab.
         * @param configPanel the config panel to be added
         */
        protected void initConfigurationTab(InnerFormPanel configPanel) {
            LNScrollPane configScrollPane = LNScrollPane.create(configPanel);
            //this way, the scrollpane does not have a border
            configScrollPane.setViewportBorder(null);
            //...and this way, the scrollpane will keep the color specified by configPanel
            configScrollPane.setOpaque(false);
            configScrollPane.getViewport().setOpaque(false);
            // Placing the pane in cell 0,0 with BOTH_FILL, and marking column 0 and row 0 to take
            // spare space, lets it fill the whole tab.
            add(0, 0, configScrollPane, FormAlignment.BOTH_FILL);
            addColToFillIfSpaceAvailable(0);
            addRowToFillIfSpaceAvailable(0);
        }
    }

}
