/*
 * Builds a settings form for one email notification type: a description, an activation checkbox,
 * an optional extra area and a recipients field. layoutSection binds the checkbox and recipients
 * field to the section model and places all parts in one column. It calls the buildExtraContent
 * hook so that subclasses can fill the extra panel first. After startListening, each change of the
 * checkbox reruns updateVisibility. That method hides the whole form while the server's mail
 * account config is not activated, and hides the extra and recipients areas while the notification
 * is inactive.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.mail.MailAccountConfig;

import org.jetbrains.annotations.NotNull;

/**
 * Panel for notification settings for a single notification type.
 */
class EmailNotificationPanel extends FormPanel {

    final EmailNotificationType notificationType;
    /**
     * Kept package-visible so subclasses can register more checkboxes that trigger the same
     * visibility update.
     */
    final PropertyChangeListener changeListener = e -> updateVisibility();

    private final MultiLineLabel descriptionLabel;
    private final PanelCheckBox activeCheckBox;
    final InnerFormPanel extraPanel;    // for content implemented by subclasses
    private final InnerFormPanel recipientsPanel;
    private final PanelStringField recipientsField;
    private final LNLabel recipientsHintLabel;

    EmailNotificationPanel(@NotNull EmailNotificationType type, @NotNull UIText title, @NotNull UIText activeText, @NotNull UIText descriptionText) {
        super((Data) title, false, null);
        notificationType = type;
        descriptionLabel = new MultiLineLabel((Data) descriptionText);
        activeCheckBox = new PanelCheckBox((Data) activeText);
        extraPanel = new InnerFormPanel();
        recipientsPanel = new InnerFormPanel();

        recipientsField = new RecipientsField();
        recipientsHintLabel = LNLabel.createCaption((Data) UIText.DE("Bitte trennen Sie mehrere Empfänger durch Semikolon (&,)."));
    }

    @Override
    public void setUsable(boolean flag) {
        super.setUsable(flag);
        // The hint label follows the usable state, so it is shown only while the form can be
        // edited.
        recipientsHintLabel.setVisible(flag);
    }

    void layoutSection(@NotNull DPSectionModel model) {
        // The model keys come from the notification type, so each type stores its own activation
        // flag and recipient list.
        activeCheckBox.setModelAndKey(model, notificationType.notificationActivatedKey());
        recipientsField.setModelAndKey(model, notificationType.recipientsKey());

        FormLayout mainLayout = getFormLayout();
        int col = 0, row = 0;

        // add description text and hide it if it is empty
        mainLayout.add(col, row++, descriptionLabel, FormLayout.HORIZONTAL_FILL);

        mainLayout.add(col, row++, activeCheckBox);
        addColToFillIfSpaceAvailable(0);

        // The hook runs before extraPanel is added, so a subclass can fill it with content first;
        // the base version leaves it empty.
        buildExtraContent(model);
        mainLayout.add(col, row++, extraPanel, HORIZONTAL_FILL);

        layoutRecipients();
        mainLayout.add(col, row++, recipientsPanel, HORIZONTAL_FILL);
    }

    void startListening() {
        activeCheckBox.getPropertyChangeFacade().addPropertyChangeListener(changeListener);
        // Called once after registering, so visibility matches the current checkbox state before
        // any change event arrives.
        updateVisibility();
    }

    void stopListening() {
        activeCheckBox.getPropertyChangeFacade().removePropertyChangeListener(changeListener);
    }

    void buildExtraContent(@NotNull DPSectionModel model) {
        // do nothing by default
    }

    /**
     * Subclasses that fill extraPanel return true; otherwise the panel stays hidden even while the
     * notification is active.
     */
    boolean hasExtraContent() {
        return false;
    }

    private void layoutRecipients() {
        FormLayout recipientsLayout = FormLayout.createEmbeddedDefault(recipientsPanel);
        int col = 0, row = 0;
        recipientsLayout.add(col++, row, LNLabel.createCaption((Data) UIText.DE("Empfänger:")), FormLayout.LABEL_WEST);
        recipientsLayout.add(col, row++, recipientsField, FormLayout.HORIZONTAL_FILL);
        // Uses the field's column, so the hint lines up under the input instead of under the
        // caption.
        recipientsLayout.add(col, ++row, recipientsHintLabel);
        recipientsLayout.setVerticalGapBefore(recipientsHintLabel, FormGap.NO_GAP);
        recipientsLayout.addColumnToFillIfSpaceAvailable(col);
        recipientsPanel.setBorder(FormGap.GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS.createEmptyBorder(false, true, false, false));
    }

    private void updateVisibility() {
        // hide form if the mail account is not activated
        setVisible(isMailAccountActivated());

        // hide extra panel and recipients field for inactive notifications
        extraPanel.setVisible(isNotificationActive() && hasExtraContent());
        // Recipients only matter while the notification is active, so the field is shown just in
        // that case.
        recipientsPanel.setVisible(isNotificationActive());

        // hide description text if it is empty
        descriptionLabel.setVisible(hasDescriptionText());
    }

    private boolean hasDescriptionText() {
        // A NIL description counts as empty, and updateVisibility then hides the label.
        return !descriptionLabel.getTextAsData().isNIL();
    }

    private boolean isMailAccountActivated() {
        // The mail account config is read from the server info on every visibility update, with
        // the bridge instance obtained inside a privileged action. The cast requires the server to
        // return a MailAccountConfig for this key.
        var socket = AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance).getVirtualSocket();
        var config = (MailAccountConfig)socket.getServerInfo("eMailAccountConfig");
        return config.isActivated();
    }

    private boolean isNotificationActive() {
        return activeCheckBox.isSelected();
    }

    private static final class RecipientsField extends PanelStringField {

        RecipientsField() {
            setFormatter(new RecipientsFormatter());
        }

        private static final class RecipientsFormatter extends StringField.StringFormatter {

            @Override
            protected Object editStringToValue(String string) {
                return string == null ? null : string.replace('\n', ' ')
                                                      .replaceAll("^ *; *", "")
                                                      .replaceAll(" +;", ";")
                                                      .replaceAll(";+", ";")
                                                      .replaceAll("; *$", "")
                                                      .replaceAll(" +", " ");
            }
        }
    }
}
