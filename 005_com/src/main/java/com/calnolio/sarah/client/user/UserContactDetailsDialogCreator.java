/*
 * Opens an OK/Cancel dialog for editing a user's contact details, passed in as a map, and returns
 * the edited map together with the dialog's cancel state. The constructor loads the original map
 * into a UserContactDetailsInnerFormPanel and lays it out. The dialog activates that panel when
 * shown, deactivates it on close, and routes OK through validateAndCommit. The returned map is
 * read from the panel after the dialog closes, whether or not it was cancelled.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.mail.MailUtil;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

public class UserContactDetailsDialogCreator {

    private final Data title;
    private final UIContext owner;
    private final LNPanel contentPanel = new LNPanel();
    private final FormPanel formPanel = new FormPanel(true);
    /**
     * Supplies the panel's initial values and the baseline email_Address that validateAndCommit
     * compares against.
     */
    private final Map<String, Object> originalDetails;
    private final UserContactDetailsInnerFormPanel detailsPanel = new UserContactDetailsInnerFormPanel(true);

    public static GenericResult<Map<String, Object>> showDialog(UIContext owner, @NotNull Data title, final Map<String, Object> originalDetails) {
        final UserContactDetailsDialogCreator builder = new UserContactDetailsDialogCreator(owner, title, originalDetails);

        XOKCancelDialog dialog = DialogBuilder.forOKCancel(owner)
                .owner(builder.owner)
                .content(builder.contentPanel)
                .title(builder.title)
                .onCommit(builder::validateAndCommit)
                .onShow(builder::activateDetails)
                .onClose(builder::deactivateDetails)
                .create();

        dialog.show();

        // The cancel flag is read after show returns, and the details come from the panel in both
        // cases, so callers must check the flag before using the map.
        return new GenericResult<>(dialog.isCanceled(), builder.getContactDetails());
    }

    private UserContactDetailsDialogCreator(final UIContext owner, @NotNull Data title, Map<String, Object> originalDetails) {
        this.title = title;
        this.owner = owner;
        this.originalDetails = originalDetails;
        buildUI();
    }

    private Map<String, Object> getContactDetails() {
        return detailsPanel.getUserContactDetails();
    }

    /**
     * The address is validated only when email_Address changed. An unchanged address passes
     * without a check, while a changed but invalid one shows an error and returns without running
     * proceed, so the commit does not continue.
     */
    private void validateAndCommit(Runnable proceed) {
        Map<String, Object> props = getContactDetails();
        String newEmail = (String) props.get("email_Address");
        String oldEmail = (String) originalDetails.get("email_Address");
        if (!oldEmail.equals(newEmail) && !MailUtil.isValidMailAddress(newEmail)) {
            LNOptionPane.showErrorMessage(contentPanel, UIText.DE("Fehler"),
                    UIText.textDE("'%1' ist keine gültige E-Mail-Adresse. Bitte überprüfen Sie Ihre Eingabe!") // DE:Ihre
                            .param("%1", Text.safeValueOf(newEmail))
                            .build());
            return;
        }

        proceed.run();
    }

    /**
     * Activates the details panel before letting the builder's own show handling continue.
     */
    private void activateDetails(Runnable actualHandler) {
        detailsPanel.activate();
        actualHandler.run();
    }

    private void deactivateDetails() {
        detailsPanel.deactivate();
    }

    private void buildUI() {
        // The panel is filled before layout, so the dialog opens showing the original values.
        detailsPanel.setUserContactDetails(originalDetails);
        FormLayout layout = FormLayout.createEmbeddedDefault(contentPanel);
        layout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);

        final LNPanel panel = new LNPanel();
        panel.add(detailsPanel);
        detailsPanel.setUsable(true);
        formPanel.add(0, 0, detailsPanel, FormAlignment.HORIZONTAL_FILL);
        formPanel.addColToFillIfSpaceAvailable(0);
        formPanel.setColToCrunchIfNecessary(0, 400);
    }
}
