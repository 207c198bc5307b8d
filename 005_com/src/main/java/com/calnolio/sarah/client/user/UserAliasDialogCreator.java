/*
 * Shows a dialog that finds the login name belonging to an anonymous user UUID. showDialog creates
 * an instance, whose constructor lays out a UUID input and a read-only login name field, and
 * registers lookupLoginName as the handler for the Abgleichen button. Each press scans all users
 * of the user tree data model for a node whose anonymous user value equals the entered text. It
 * writes that node's login name, or an empty string when none matches, into the read-only field.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.user.UserTreeDataModel;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Allows to look up a user's login name by UUID.
 */
public class UserAliasDialogCreator {
    // fields
    // ----------------------------------------------------------------------------

    private final InnerFormPanel formPanel              = new InnerFormPanel();
    private final LNLabel        uuidLabel              = LNLabel.createCaption(UIText.DE("UUID"));
    private final LNLabel        userNameLabel          = LNLabel.createCaption(UIText.DE("Benutzername:")); // DE:Benutzername
    /**
     * Display only; set non-editable in the constructor and written solely by lookupLoginName.
     */
    private final StringField    loginNameField         = new StringField();
    private final StringField    uuidField              = new StringField();

    // constructor
    // ----------------------------------------------------------------------------

    private UserAliasDialogCreator() {
        loginNameField.setEditable(false);
        buildForm();
    }

    // static
    // ----------------------------------------------------------------------------

    /**
     * Builds and shows up a new instance of this dialog creator within the specified context.
     */
    public static void showDialog(@NotNull UIContext context, @NotNull Data dialogTitle) {
        UserAliasDialogCreator instance = new UserAliasDialogCreator();
        XOKCancelDialog oKCancelDialog = DialogBuilder.forOKCancel(context)
                .title(dialogTitle)
                .owner(context)
                .content(instance.formPanel)
                .okayButtonText(UIText.DE("Abgleichen"))
                .onCommit(instance::lookupLoginName)
                .create();
        // The size is changed relative to the size the builder produced, widening the dialog by
        // 400 and shortening it by 30.
        oKCancelDialog.setSize(oKCancelDialog.getWidth() + 400, oKCancelDialog.getHeight() - 30);
        oKCancelDialog.pack();
        oKCancelDialog.show();
    }

    private void buildForm() {
        FormPanel uuidPanel = new FormPanel(Text.NIL, true);
        uuidPanel.add(0, 0, uuidLabel, FormAlignment.LABEL_WEST);
        // The UUID field spans 50 columns and the login name field 3, both filling horizontally to
        // the right of their labels.
        uuidPanel.add(1, 0, 50, 1, uuidField, FormAlignment.HORIZONTAL_FILL);
        uuidPanel.add(0, 1, userNameLabel, FormAlignment.LABEL_WEST);
        uuidPanel.add(1, 1, 3, 1, loginNameField, FormAlignment.HORIZONTAL_FILL);

        VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createEmbeddedDefault(formPanel);
        flowLayout.addRow(uuidPanel);
    }

    /**
     * Used as the commit handler; it never invokes proceed and only updates loginNameField.
     */
    private void lookupLoginName(Runnable proceed) {
        // Only an exactly empty value is rejected, leaving the previous result in place;
        // whitespace-only input passes and finds a match only if some user's value equals it
        // exactly.
        if (uuidField.getStringValue().isEmpty()) {
            LNOptionPane.showErrorMessage(formPanel.getXWindow(), UIText.DE("Fehler"), UIText.DE("Das Feld \'UUID\' darf nicht leer sein!"));
            return;
        }

        String uuid = uuidField.getStringValue();
        UserTreeDataModel model = DataModelAccess.get(UserDataModelGenerator.class);

        // The false argument is passed to the model as is.
        IteratorUtil.FilterIterator<UserTreeDataNode> allUsersIterator = model.getAllUsersIterator(false);

        // A one-element array lets the lambda below record the match, since a captured local
        // cannot be reassigned.
        boolean[] isFound = {false};

        // When the model returns no iterator, nothing runs and the login name field keeps its
        // previous value.
        Optional.ofNullable(allUsersIterator).ifPresent(iterator -> {
            while (allUsersIterator.hasNext()) {
                UserTreeDataNode user = allUsersIterator.next();
                // Exact, case-sensitive comparison where the first match wins, so the same UUID
                // typed in other letter case finds nothing and clears the field.
                if (user != null && user.getAnonymousUser() != null && uuid.equals(user.getAnonymousUser())) {
                    loginNameField.setValue(user.getLoginName());
                    isFound[0] = true;
                    break;
                }
            }

            if (!isFound[0]) {
                loginNameField.setValue("");
            }
        });
    }
}
