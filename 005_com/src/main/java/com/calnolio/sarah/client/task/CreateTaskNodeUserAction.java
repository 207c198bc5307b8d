/*
 * Creates task nodes on the server from what a user enters in a task creation dialog, in three
 * variants: one task in a folder, one task linked to a given object, and one task per object in a
 * collection. Each variant opens the dialog and returns early if it was canceled. It then builds a
 * Runnable that packs the dialog's values into a TaskNodeUpdateContainer and sends it to
 * TaskNodeServlet under the project folder picked in the dialog. The dialog result decides whether
 * that Runnable runs behind a please-wait dialog or directly, and server errors are shown to the
 * user, never thrown.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskNodeServlet;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.awt.event.ActionEvent;
import java.util.Collection;

import ln.base_data.i18n.UIText;

public class CreateTaskNodeUserAction extends AbstractCreateNodeUserAction {
    /**
     * Kept from the constructor so doExecute can start the folder variant with the same context.
     */
    private UIContext uiContext;

    public static void execute(final IdentifiableView folderView,
                               final UIContext context,
                               byte maturityType) {
        // The result object carries both the cancel flag and every value the Runnable reads later,
        // so the Runnable needs nothing else from the dialog.
        final CreateTaskNodeDialogCreator.CreateResult taskNodeDialog = CreateTaskNodeDialogCreator.createForView(context.getUiContainer(), context, folderView, maturityType);
        if (taskNodeDialog.wasDialogCanceled()) {
            return;
        }

        Runnable taskNodeCreation = new Runnable() {
            @Override
            public void run() {
                IdentifiableView projectFolder = taskNodeDialog.getProjectFolder();
                // Passing null as the last argument ties the task to no object, while the two
                // object variants below pass the taskable there.
                TaskNodeUpdateContainer container = TaskNodeUpdateContainer.createForTaskNodeCreation(taskNodeDialog.getName(),
                        taskNodeDialog.getPriority(),
                        taskNodeDialog.getMaturityDayRange(),
                        taskNodeDialog.getMilestones(),
                        taskNodeDialog.getAssignedUsers(),
                        taskNodeDialog.getWatchers(),
                        taskNodeDialog.buildMediaDocument(),
                        null);

                // A failed server call ends in an error message and the exception is swallowed, so
                // the caller never learns of the failure.
                try {
                    ServletAccess.get(TaskNodeServlet.class).createTaskNode(projectFolder.getObjectID(), container);
                } catch (ServerAccessException e) {
                    ServerAccessUIUtil.showErrorMessage(context, e);
                }
            }
        };

        // With a please-wait dialog the Runnable is handed to PleaseWaitFactory together with a
        // message naming the task; otherwise it runs at once on the calling thread.
        if (taskNodeDialog.isPleaseWaitShown()) {
            PleaseWaitFactory.showDialog(context, UIText.textDE("Die Aufgabe '%1' wird angelegt...").param("%1", taskNodeDialog.getName()).build(), taskNodeCreation, null);
        } else {
            taskNodeCreation.run();
        }

    }


    /**
     * Returns false only when the dialog is canceled and true otherwise, even if the server call
     * later fails and only shows an error.
     */
    public static boolean executeObjectTaskNodeCreation(final UIContext context, final IdentifiableView taskable) {
        // Unlike the folder variant, the dialog is prefilled with the taskable's name data.
        final CreateTaskNodeDialogCreator.CreateResult taskNodeDialog = CreateTaskNodeDialogCreator.createWithName(
                context.getUiContainer(), context, taskable.getNameData());

        if (taskNodeDialog.wasDialogCanceled()) {
            return false;
        }

        Runnable taskNodeCreation = new Runnable() {
            @Override
            public void run() {
                IdentifiableView projectFolder = taskNodeDialog.getProjectFolder();
                TaskNodeUpdateContainer container = TaskNodeUpdateContainer.createForTaskNodeCreation(taskNodeDialog.getName(),
                        taskNodeDialog.getPriority(),
                        taskNodeDialog.getMaturityDayRange(),
                        taskNodeDialog.getMilestones(),
                        taskNodeDialog.getAssignedUsers(),
                        taskNodeDialog.getWatchers(),
                        taskNodeDialog.buildMediaDocument(),
                        taskable);

                try {
                    ServletAccess.get(TaskNodeServlet.class).createTaskNode(projectFolder.getObjectID(), container);

                } catch (ServerAccessException e) {
                    ServerAccessUIUtil.showErrorMessage(context, e);
                }
            }
        };

        if (taskNodeDialog.isPleaseWaitShown()) {
            PleaseWaitFactory.showDialog(context, UIText.textDE("Die Aufgabe '%1' wird angelegt...").param("%1", taskNodeDialog.getName()).build(), taskNodeCreation, null);
        } else {
            taskNodeCreation.run();
        }
        return true;
    }

    /**
     * One dialog holds the shared settings for all objects and shows their count; each element of
     * taskables must be an IdentifiableView, because the loop casts it.
     */
    public static void executeMultipleObjectTaskNodeCreation(final UIContext context, final Collection taskables) {
        final CreateTaskNodeDialogCreator.CreateResult taskNodeDialog = CreateTaskNodeDialogCreator.createWithCount(
                context.getUiContainer(), context, taskables.size());

        if (taskNodeDialog.wasDialogCanceled()) {
            return;
        }

        Runnable taskNodeCreation = new Runnable() {
            @Override
            public void run() {
                // Each element gets its own container and server call, named after the element
                // instead of the dialog and with its own media document. A failing call shows an
                // error and the loop goes on with the next element, and an empty collection makes
                // no calls.
                for (Object identifiableView : taskables) {

                    IdentifiableView projectFolder = taskNodeDialog.getProjectFolder();
                    IdentifiableView taskable = (IdentifiableView) identifiableView;
                    TaskNodeUpdateContainer container = TaskNodeUpdateContainer.createForTaskNodeCreation(
                            taskable.getNameData(),
                            taskNodeDialog.getPriority(),
                            taskNodeDialog.getMaturityDayRange(),
                            taskNodeDialog.getMilestones(),
                            taskNodeDialog.getAssignedUsers(),
                            taskNodeDialog.getWatchers(),
                            taskNodeDialog.buildMediaDocument(),
                            taskable);
                    try {
                        ServletAccess.get(TaskNodeServlet.class).createTaskNode(projectFolder.getObjectID(), container);
                    } catch (ServerAccessException e) {
                        ServerAccessUIUtil.showErrorMessage(context, e);
                    }
                }
            }
        };

        if (taskNodeDialog.isPleaseWaitShown()) {
            PleaseWaitFactory.showDialog(context, UIText.DE("Die Aufgaben werden angelegt..."), taskNodeCreation, null);
        } else {
            taskNodeCreation.run();
        }
    }

    public CreateTaskNodeUserAction(UIContext inUIContext, NodeCreationConfig config) {
        super(inUIContext, config);
        uiContext = inUIContext;
    }

    @Override
    protected void doExecute(ActionEvent event) {
        // The folder is the parent node supplied by the base class, and maturity type 0 is passed.
        execute(getParentNode(), uiContext, (byte) 0);
    }

}
