/*
 * Provides static helpers that ask the folder servlets to write a new order for an object's
 * children. The request sends the object ID and the old order of the children, plus a sort type
 * for the non-admin servlet. Server errors are mapped by error code: a null code shows the generic
 * server error, a not-found code shows a hint to repeat the command, and any other code is
 * rethrown.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminFolderServlet;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Util class for Actions that execute Sorting on the server
 *
 */
public class SortActionUtil {
    /**
     * Static helpers only; even reflective instantiation fails.
     */
    private SortActionUtil() {throw new UnsupportedOperationException("instance not supported!");}


    public static void createAndExecuteActionServletSortAction(
            @NotNull UIContext uiCtx, @NotNull FolderServlet.AlphabeticallySortType sortType,
            @NotNull IdentifiableView alphaOrderable, @NotNull List oldOrder) {
        try {
            // The old order goes to the server together with the sort type and the object ID of
            // the element whose children are reordered.
            ServletAccess.get(FolderServlet.class).executeWritingSortChildren(
                    sortType, alphaOrderable.getObjectID(), oldOrder);
        } catch (ServerAccessException ex) {
            showSortError(uiCtx, ex.getErrorCode(), ex);
        }
    }

    public static void createAndExecuteAdminActionServletSortAction(
            @NotNull UIContext uiCtx, @NotNull IdentifiableView alphaOrderable, @NotNull List oldOrder) {
        try {
            // The admin servlet takes no sort type, only the object ID and the old order.
            ServletAccess.get(AdminFolderServlet.class).executeWritingSortChildren(
                    alphaOrderable.getObjectID(), oldOrder);
        } catch (ServerAccessException ex) {
            showSortError(uiCtx, ex.getErrorCode(), ex);
        }
    }

    private static void showSortError(UIContext uiCtx, Object errorCode, ServerAccessException ex) {
        // Null error code: the generic server error message is shown and the call returns
        // normally.
        if(errorCode == null)
            ServerAccessUIUtil.showErrorMessage(uiCtx, ex);
        else if (Util.equals(errorCode, "IdentifiableNotFound")) {
            // "IdentifiableNotFound": at least one element was deleted, so an information message
            // asks the user to run the order command again.
            LNOptionPane.showInformationMessage(uiCtx.getXWindow(),
                    (Data) UIText.DE("Reihenfolge festlegen"),
                    (Data) UIText.DE(
                            "Die Reihenfolge kann nicht geändert werden, da mindestens ein Element gelöscht wurde. " +
                                    "Bitte führen Sie den Befehl 'Reihenfolge festlegen' erneut aus!"));
        } else throw new IllegalStateException(ex);
    }
}
