/*
 * Shows an OK/Cancel dialog for picking one of the given app descriptors and giving it a name. The
 * constructor builds the selector, the name field and the dialog; callers then call showDialog and
 * afterwards read isCanceled, getSelectedApp and getName. The name field starts with the
 * preselected app's display name, translated, and follows later selection changes while it still
 * holds the old app's display name.
 */
package com.calnolio.sarah.client.dialogs;

import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.document.locale.Locale;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectAppDialog {

    private final UIContext uiContext;
    private final ListSelectionField appSelector;
    private final StringField nameField;
    /**
     * Assigned by buildDialog inside the constructor, so showDialog and isCanceled can be called
     * on any constructed instance.
     */
    private XOKCancelDialog dialog;

    public SelectAppDialog(@NotNull UIContext uiContext, @NotNull List<AppDescriptor> apps) {
        this.uiContext = uiContext;
        appSelector = new ListSelectionField(apps);
        nameField = new StringField();
        buildDialog();
    }

    @Nullable
    public void showDialog() {
        dialog.show();
    }

    public boolean isCanceled() {
        return dialog.isCanceled();
    }

    public AppDescriptor getSelectedApp() {
        return (AppDescriptor) appSelector.getSelectedItem();
    }

    public String getName() {
        String name = nameField.getStringValue();
        // An empty name falls back to the selected app's display name as is, while the prefilled
        // and synced values go through Locale.translate_en.
        return StringUtil.isEmpty(name) ? getSelectedApp().getDisplayName() : name;
    }

    private void buildDialog() {
        // Shows AppDescriptor items by their display name and any other item by toString.
        appSelector.addDisplayValueExtractor(selectedItem -> selectedItem instanceof AppDescriptor
                ? ((AppDescriptor) selectedItem).getDisplayName()
                : selectedItem.toString());
        // Prefills the name only when the selector starts with an item already selected.
        AppDescriptor selectedApp = (AppDescriptor) appSelector.getSelectedItem();
        if (selectedApp != null) {
            nameField.setStringValue(Locale.translate_en(selectedApp.getDisplayName()));
        }
        appSelector.getLNComboBoxModel().getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", evt -> {
            // Replaces the name only when it still equals the old app's display name, so a name
            // the user typed is kept when the selection changes.
            if (evt.getOldValue() != null && StringUtil.equalStrings(((AppDescriptor) evt.getOldValue()).getDisplayName(), nameField.getStringValue())) {
                nameField.setStringValue(Locale.translate_en(((AppDescriptor) evt.getNewValue()).getDisplayName()));
            }
        });
        FormPanel panel = new FormPanel(true);
        panel.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST);
        panel.add(1, 0, nameField, FormAlignment.HORIZONTAL_FILL);
        panel.add(0, 1, LNLabel.createCaption(UIText.DE("App:")), FormAlignment.LABEL_WEST);
        panel.add(1, 1, appSelector);
        panel.addColToFillIfSpaceAvailable(1);
        dialog = OKCancelDialogBuilder.forOKCancel(uiContext)
                .title(UIText.DE("App w\u00e4hlen"))
                .content(panel)
                .onShow(defaultOnShow -> {
                    // Focus goes to the app selector before the default show handling runs.
                    appSelector.requestFocus();
                    defaultOnShow.run();
                })
                .create();
    }
}
