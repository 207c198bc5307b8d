/*
 * Drives the task-state links of a detail panel section. setModelAndKey binds a model and a
 * property key, and a change listener on that key recomputes the text and visibility of four links
 * from the current TaskState, the node's read-only status and the user's access rights. Clicking a
 * link calls changeState: it locks the task node, shows a dialog, then sends the chosen state and
 * media document to the server. setModelAndKey must run before any method that reads the current
 * state, or getCurrentState throws. Static helpers map byte state codes to names, symbols and
 * transition labels.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.task.EditTaskLogDialogCreator;
import com.calnolio.sarah.client.task.TaskNodeDPSectionModel;
import com.calnolio.sarah.client.task.TaskNodeUtil;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskNodeServlet;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.imdb.util.LockingException;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

public class TaskStateManager implements Usable, SymbolOwner {


    /**
     * Byte codes passed to TaskState; the values are not in declaration order, since FINISHED is 2
     * and REOPEN is 3.
     */
    private static final byte OPEN = 0;
    private static final byte IN_PROCESS = 1;
    private static final byte REOPEN = 3;
    private static final byte FINISHED = 2;

    private final LNHyperlink openLink = new LNHyperlink((Data) UIText.DE("Aufgabe öffnen"));
    private final LNHyperlink inProcessLink = new LNHyperlink();
    private final LNHyperlink finishLink = new LNHyperlink((Data) UIText.DE("Aufgabe beenden"));
    private final LNHyperlink reopenLink = new LNHyperlink((Data) UIText.DE("Aufgabe erneut öffnen"));

    private boolean usable;

    /**
     * getHyperlinks hands out this same array instance, in this order.
     */
    private final LNHyperlink[] hyperlinks = new LNHyperlink[]{inProcessLink, openLink, finishLink, reopenLink};

    // active properties
    private TaskNodeDPSectionModel model;
    private String propertyKey;

    /**
     * Checks the name against the current propertyKey field, so only events for the key bound most
     * recently trigger a refresh.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(propertyKey)) {
                updateHyperLinks();
            }
        }
    };

    public TaskStateManager() {
        openLink.addActionListener(new StateChangeAction(OPEN));
        inProcessLink.addActionListener(new StateChangeAction(IN_PROCESS));
        finishLink.addActionListener(new StateChangeAction(FINISHED));
        reopenLink.addActionListener(new StateChangeAction(REOPEN));
      
    }

    /**
     * Moves the listener from the previous model, if any, to the new one, then stores both values.
     */
    public void setModelAndKey(TaskNodeDPSectionModel model, String propertyKey) {

        if (this.model != null) {
            this.model.getPropertyChangeFacade().removePropertyChangeListener(propertyListener);
        }
        model.getPropertyChangeFacade().addPropertyChangeListener(propertyKey, propertyListener);

        this.model = model;
        this.propertyKey = propertyKey;
      
        // Refreshes at once so the links match the new model without waiting for a change event.
        updateHyperLinks();
    }

    @NotNull
    public UIText getStateName() {
        return getCurrentState().getStateName();
    }

    public LNHyperlink[] getHyperlinks() {
        return hyperlinks;
    }

    @SuppressWarnings({"ConstantConditions"})
    @NotNull
    public Symbol getSymbol() {
        return getSymbol(getCurrentState().byteValue());
    }


    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public boolean isUsable() {
        return usable;
    }

    /**
     * Uses identity comparison, so only these four link instances count.
     */
    public boolean isStateChangeHyperlink(Usable component) {
        return component == openLink
                || component == reopenLink
                || component == inProcessLink
                || component == finishLink;
    }

    /**
     * Open, in-process and finish links are shown only if the node is not read-only, TaskState
     * allows that transition, and the user has full access or has arranger access on an unfinished
     * task. The reopen link needs full access. For example, an arranger without full access on a
     * finished task sees none of the first three links.
     */
    public void updateHyperLinks() {
        TaskState state = getCurrentState();
        boolean editable = isEditable();
        // While the task is already in process, this link reads as logging work progress;
        // otherwise it reads as starting the task.
        inProcessLink.setText((Data) UIText.DE((state.byteValue() == IN_PROCESS) ? "Arbeitsfortschritt protokollieren" : "Aufgabe beginnen"));
        // && binds tighter than ||, so full access skips the not-finished check.
        openLink.setVisible(
                editable &&
                (state.isToOpenAvailable() && (model.hasArrangerAccess() && !model.isFinished()
                        || model.hasFullAccess())));
        inProcessLink.setVisible(
                editable &&
                (state.isToInProcessAvailable() && (model.hasArrangerAccess() && !model.isFinished()
                        || model.hasFullAccess())));
        finishLink.setVisible(
                editable &&
                (state.isToFinishedAvailable() && (model.hasArrangerAccess() && !model.isFinished()
                        || model.hasFullAccess())));
        reopenLink.setVisible(
                editable &&
                (state.isToReopenAvailable() && model.hasFullAccess()));
    }

    /**
     * Each link gets its own instance carrying one fixed target state code.
     */
    private class StateChangeAction implements ActionListener {
        private byte state;

        StateChangeAction(byte state) {
            this.state = state;
        }

        public void actionPerformed(ActionEvent e) {
            changeState(state);
        }
    }

    @NotNull
    public static UIText getStateName(byte state) {
        return new TaskState(state).getStateName();
    }

    /**
     * Label for a transition; srcState matters only when the target is IN_PROCESS, giving the same
     * two labels as the in-process link. Any other target code throws IllegalArgumentException.
     */
    @NotNull
    public static UIText getToStateName(byte srcState, byte destState) {
        switch (destState) {
            case OPEN:
                return UIText.DE("Aufgabe öffnen");
            case FINISHED:
                return UIText.DE("Aufgabe beenden");
            case IN_PROCESS:
                return UIText.DE((srcState == IN_PROCESS) ? "Arbeitsfortschritt protokollieren" : "Aufgabe beginnen");
            case REOPEN:
                return UIText.DE("Aufgabe erneut öffnen");
            default:
                throw new IllegalArgumentException("Illegal state: " + srcState);
        }
    }

    public static Symbol getSymbol(byte state) {
        return new TaskState(state).getSymbol();
    }

    /**
     * Builds a new list each call with three codes; REOPEN is not included.
     */
    public static List<Byte> getAllTaskStates() {

        List<Byte> allStates = new ArrayList<Byte>();
        allStates.add(OPEN);
        allStates.add(IN_PROCESS);
        allStates.add(FINISHED);
        return allStates;
    }


    /**
     * Flow: lock the node, ask the user through the dialog, then send the update. A
     * LockingException from any step in the outer block ends in the locking error dialog.
     */
    void changeState(byte newState) {
        Lock lock = new Lock();

        try {
            DetailPanelContext context = model.getContext();
            TreeDataNode node = model.getCurrentTaskTreeDataNode();
            lock.lockObject(node.getObjectID());

            ResultMap resultMap = EditTaskLogDialogCreator.showDialogForStateChange(context.getUiContainer(),
                    context, (TaskState) model.get(propertyKey), new TaskState(newState));
            // Cancelling releases the lock and stops before any server call.
            if (resultMap.wasDialogCanceled()) {
                lock.unlockAllObjects();
                return;
            }

            // The state sent is the one selected in the dialog, which may differ from newState.
            TaskNodeUpdateContainer tnuc = TaskNodeUpdateContainer
                    .createForStateChange((TaskState) resultMap.get("selectedState"),
                            (MediaDocument) resultMap.get("mediaDocument"));

            try {
                // The lock is passed to ServletAccess and is not released here on success; only
                // the failure path below releases it.
                TaskNodeServlet taskNodeService =
                        ServletAccess.get(TaskNodeServlet.class, lock, true);
                taskNodeService.updateTaskNode(node.getObjectID(), tnuc);
            } catch (ServerAccessException se) {
                // After a server error, shows the message and releases the lock.
                ServerAccessUIUtil.showErrorMessage(context, se);
                lock.unlockAllObjects();
            }

        } catch (LockingException e1) {
            LNExceptionDialogCreator.newDialog(model.getContext())
                    .withTitle((Data) UIText.DE("Locking fehlgeschlagen!")).withMessage(LNException.getMessageDataFrom(e1))
                    .withThrowable(e1).show();
        }

    }

    /**
     * Throws IllegalArgumentException until setModelAndKey has supplied both values.
     */
    private TaskState getCurrentState() {
        if (model == null || propertyKey == null) {
            throw new IllegalArgumentException("snh: model or key is null");
        }
        return (TaskState) model.get(propertyKey);
    }


    /**
     * Read-only status comes from the model's current task tree node.
     */
    private boolean isEditable() {
        return !TaskNodeUtil.isReadOnlyTaskNode(model.getCurrentTaskTreeDataNode());
    }

}
