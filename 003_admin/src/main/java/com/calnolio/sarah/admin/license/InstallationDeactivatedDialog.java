/*
 * Tells the user that the installation was deactivated, showing the activation code and the time
 * until which it can be reused, plus a link that copies the code to the clipboard. The static show
 * method creates an instance and shows its content panel in a dialog with only an OK button. The
 * constructor stores both values before calling buildLayout, because the message label and the
 * copy listener read them.
 */
package com.calnolio.sarah.admin.license;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;
import ln.ui_data.geom.Size;
import ln.ui_x.dialog.DialogBuilder;

import org.jetbrains.annotations.NotNull;

final class InstallationDeactivatedDialog {

    private final Text activationCode;
    private final UTC_MS validUntil;
    private final LNPanel contentPanel = new LNPanel();

    static void show(UIContext context, Text activationCode, UTC_MS validUntil) {
        InstallationDeactivatedDialog installationDeactivatedDialog = new InstallationDeactivatedDialog(activationCode, validUntil);
        DialogBuilder.forOKCancel(context)
                .owner(context.getXWindow())
                .title(UIText.DE("Installation deaktiviert"))
                .content(installationDeactivatedDialog.contentPanel)
                .cancelButtonHidden()
                .minimumSizeFunction(previewDialog -> Size.valueOf(650, 200))
                .create().show();
    }

    private InstallationDeactivatedDialog(Text activationCode, UTC_MS validUntil) {
        this.activationCode = activationCode;
        this.validUntil = validUntil;
        buildLayout();
    }

    private void buildLayout() {
        FormPanel formPanel = new FormPanel(true);
        formPanel.add(0, 0, createMessageLabel(), FormPanel.HORIZONTAL_FILL);
        LNHyperlink copyLink = createCopyLink();
        formPanel.add(0, 1, copyLink);
        formPanel.setVerticalGapBefore(copyLink, FormGap.GAP_BETWEEN_ROWS);
        formPanel.addColToFillIfSpaceAvailable(0);
        // Row 1, which holds the copy link, takes any spare height, so the message stays at the
        // top with the link directly below it.
        formPanel.addRowToFillIfSpaceAvailable(1);

        FormLayout dialogFormLayout = FormLayout.createEmbeddedDefault(this.contentPanel);
        dialogFormLayout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
        dialogFormLayout.addColumnToFillIfSpaceAvailable(0);
        dialogFormLayout.addRowToFillIfSpaceAvailable(0);
        dialogFormLayout.setRowToCrunchIfNecessary(0, 0);
    }

    @NotNull
    private MultiLineLabel createMessageLabel() {
        // %1 is replaced by the activation code and %2 by validUntil converted to a local date and
        // time.
        UIText message = UIText.textDE("Die Installation wurde erfolgreich deaktiviert. Sie können den Aktivierungscode '%1' bis zum %2 nutzen, um diese oder eine andere Installation mit der bisherigen Lizenz dieser Installation zu aktivieren.")
                .param("%1", this.activationCode)
                .param("%2", this.validUntil.toLocalDateTime())
                .build();
        return new MultiLineLabel(message);
    }

    @NotNull
    private LNHyperlink createCopyLink() {
        LNHyperlink copyLink = new LNHyperlink(UIText.DE("Aktivierungscode in die Zwischenablage kopieren"));

        // The code text is read again on each click and put on the clipboard as a plain string.
        copyLink.addActionListener(actionEvent -> new StringClipboardContent(this.activationCode.stringValue()).toClipboard());

        return copyLink;
    }
}
