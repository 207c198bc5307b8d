/*
 * Runs a section's commit through CommitCapable.executeServlet and turns a ServerAccessException
 * into user dialogs chosen by the exception's error code. Two codes ask the user to confirm. On
 * yes, a force flag is put into the same params map and doCommit is called again, so the map must
 * be mutable and keeps the flag afterwards.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.Map;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

public final class DPSectionCommitHelper
{
    /**
     * Returns true when the servlet call finishes without ServerAccessException. Otherwise it
     * returns the result of handleCommitError, which is true only if a confirmed retry succeeds.
     */
    public static boolean doCommit(CommitCapable section, Map<String, Object> params) {
        try {
            section.executeServlet(params);
        }
        catch (ServerAccessException ex) {
            return handleCommitError(ex, section, params);
        }
        return true;
    }

    private DPSectionCommitHelper() {
        throw new AssertionError("Should not be instantiated!!");
    }

    private static boolean handleCommitError(ServerAccessException ex, CommitCapable section, Map<String, Object> params) {
        // Get the detail panel context
        DetailPanelContext context = section.getDetailPanelContext();

        // Check for an message you can handle
        if (Util.equals("MnemonicAlreadyInUse", ex.getErrorCode())) {
            LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Änderungen speichern"), LNException.getMessageDataFrom(ex));
        }
        else if (Util.equals("ConfirmSubLedgerPartnerInformationChange", ex.getErrorCode())) {
            // A retry can raise another handled code, so confirmations may chain through repeated
            // recursive calls.
            if (LNOptionPane.showYesNoDialog(context.getUiContainer(), UIText.DE("Dimension 'Partner' in den Übertrag einbeziehen"), LNException.getMessageDataFrom(ex))) {
                params.put("SUB_LEDGER_FORCE_PARTNER_CHANGE_CALCULATION", true);
                return doCommit(section, params);
            }
        }
        else if (Util.equals("NameAlreadyInUse", ex.getErrorCode())) {
            if (LNOptionPane.showYesNoDialog(context.getUiContainer(), UIText.DE("Änderungen speichern"), LNException.getMessageDataFrom(ex))) {
                params.put("forceName", true);
                return doCommit(section, params);
            }
        }
        else {

            // Show an error message
            LNExceptionDialogCreator.newDialog(context).withTitle(UIText.DE("Fehler bei Aktion-Ausführung")).withMessage(LNException.getMessageDataFrom(ex)).withThrowable(ex).show();
        }

        // Reached after a plain error dialog or when the user answers no; the commit counts as
        // failed.
        return false;
    }

    public interface CommitCapable
    {
        DetailPanelContext getDetailPanelContext();

        void executeServlet(Map<String, Object> map) throws ServerAccessException;
    }
}
