/*
 * Lays out a user's contact details (salutation, title, names, company, position, address,
 * department, e-mail, phone/fax and a picture) in a grid and binds each widget to one key of a
 * PanelModel. Callers pass a plain map to setUserContactDetails, which copies it into a private
 * HashMap-backed model and binds every widget to it; getUserContactDetails returns a copy of that
 * model's values. setUsable switches between edit and read-only mode, and in read-only mode a
 * non-empty e-mail is shown as a clickable mailto link instead of the text field. activate and
 * deactivate attach and detach the salutation model and the link's click listener, so they should
 * be called in pairs.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.misc.LNImageEditor;
import com.calnolio.user.shared.misc.UserKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;

/**
 * InnerFormPanel to edit/view contact details of a user.
 */
public class UserContactDetailsInnerFormPanel extends InnerFormPanel implements Usable {

    /**
     * Model most recently bound by bindModel; null until then. The e-mail click listener reads the
     * address from it at click time.
     */
    private PanelModel model;

    private final SelectionField salutationField = new ListSelectionField();
    private final PanelStringField titleField = new PanelStringField();
    private final PanelStringField lastNameField = new PanelStringField();
    private final PanelStringField firstNameField = new PanelStringField();
    private final PanelStringField companyField = new PanelStringField();
    private final PanelStringField positionField = new PanelStringField();
    private final PanelStringArea addressArea = new PanelStringArea();
    private final PanelStringField departmentField = new PanelStringField();
    private final PanelStringField emailField = new PanelStringField();
    private final PanelStringArea phoneArea = new PanelStringArea();
    /**
     * Only records the last value passed to setUsable so isUsable can report it; the panel starts
     * as not usable.
     */
    private boolean usable = false;
    /**
     * Lets the e-mail field be edited even when the current security manager does not allow manual
     * e-mail changes.
     */
    private final boolean emailEditable;

    private final LNImageEditor imageEditor = new LNImageEditor(150, 200);

    private final PanelComboBoxModel salutationModel = new PanelComboBoxModel();
    private final LNHyperlink mailLink = new LNHyperlink();
    /**
     * One shared instance, so deactivate removes exactly the listener that activate added.
     */
    private final ActionListener mailtoListener = new EmailClickListener();

    public UserContactDetailsInnerFormPanel(boolean emailEditable) {

        this.emailEditable = emailEditable;

        // The combo box offers the values of the Salutation enum.
        salutationModel.setItemList(UserKeys.DPSectionParams.Salutation.values());
        salutationField.setModel(salutationModel);
        FormLayout layout = FormLayout.createEmbeddedDefault(this);

        layout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Anrede:")), FormLayout.LABEL_WEST);
        layout.add(1, 0, salutationField, FormLayout.HORIZONTAL_FILL);

        layout.add(2, 0, LNLabel.createCaption((Data) UIText.DE("Titel:")), FormLayout.LABEL_WEST);
        layout.add(3, 0, titleField, FormLayout.HORIZONTAL_FILL);

        // The picture sits in column 4 and spans 7 rows, to the right of the two label/field
        // column pairs.
        layout.add(4, 0, 1, 7, imageEditor, FormLayout.NORTHEAST);

        layout.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Nachname:")), FormLayout.LABEL_WEST);
        layout.add(1, 1, lastNameField, FormLayout.HORIZONTAL_FILL);

        layout.add(2, 1, LNLabel.createCaption((Data) UIText.DE("Vorname:")), FormLayout.LABEL_WEST);
        layout.add(3, 1, firstNameField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 2, LNLabel.createCaption((Data) UIText.DE("Firma:")), FormLayout.LABEL_WEST);
        layout.add(1, 2, companyField, FormLayout.HORIZONTAL_FILL);

        layout.add(2, 2, LNLabel.createCaption((Data) UIText.DE("Position:")), FormLayout.LABEL_WEST);
        layout.add(3, 2, positionField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 3, LNLabel.createCaption((Data) UIText.DE("Adresse:")), FormLayout.LABEL_WEST);
        layout.add(1, 3, addressArea, FormLayout.HORIZONTAL_FILL);

        layout.add(2, 3, LNLabel.createCaption((Data) UIText.DE("Abteilung:")), FormLayout.LABEL_WEST);
        layout.add(3, 3, departmentField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 4, LNLabel.createCaption((Data) UIText.DE("E-Mail:")), FormLayout.WEST);
        layout.add(1, 4, emailField, FormLayout.HORIZONTAL_FILL);
        // The link shares the e-mail field's cell; setUsable makes only one of the two visible at
        // a time.
        layout.add(1, 4, mailLink, FormLayout.WEST);

        layout.add(0, 5, LNLabel.createCaption((Data) UIText.DE("Telefon/Fax:")), FormLayout.LABEL_WEST);
        layout.add(1, 5, phoneArea, FormLayout.NORTH_FILL);

        layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        layout.setLastColumnToFillIfSpaceAvailable(1.0);
        // When space is short, the picture's column is shrunk first, but never below the editor's
        // minimum width.
        layout.setColumnToCrunchIfNecessary(imageEditor, (int) imageEditor.getMinimumSize()
                .getWidth());
    }

    public void activate() {

        salutationModel.activate();
        mailLink.addActionListener(mailtoListener);
    }

    public void deactivate() {

        salutationModel.deactivate();
        mailLink.removeActionListener(mailtoListener);
    }

    public void setUsable(boolean usable) {

        salutationField.setUsable(usable);
        titleField.setUsable(usable);
        lastNameField.setUsable(usable);
        firstNameField.setUsable(usable);
        companyField.setUsable(usable);
        positionField.setUsable(usable);
        addressArea.setUsable(usable);
        departmentField.setUsable(usable);
        phoneArea.setUsable(usable);
        imageEditor.setUsable(usable);
        // E-mail is editable only if the panel is usable and either the security manager permits
        // manual changes or emailEditable was set. Example: usable=true, no permission,
        // emailEditable=false leaves e-mail read-only while the other fields are editable.
        emailField.setUsable(usable && (com.calnolio.permission.SecurityManager.current().canChangeEmailManually()
                || emailEditable));
        this.usable = usable;

        // in read-only mode a non-empty address is shown as a mailto link instead of the text field
        final boolean linkUsableFlag = !usable && !StringUtil.isEmpty(emailField.getText());
        mailLink.setUsable(linkUsableFlag);
        mailLink.setVisible(linkUsableFlag);
        emailField.setVisible(!linkUsableFlag);
    }

    @Override
    public boolean isUsable() {

        return usable;
    }

    public void setUserContactDetails(Map<String, Object> userContactDetails) {

        // A fresh model per call: values from an earlier call are not merged, so keys absent from
        // the new map read as null.
        PanelModel m = new MapPanelModel();

        for (Map.Entry<String, Object> e : userContactDetails.entrySet()) {
            m.set(e.getKey(), e.getValue());
        }
        bindModel(m);
    }

    Map<String, Object> getUserContactDetails() {

        // Only a model created by setUserContactDetails can be read back; after bindModel with any
        // other PanelModel this throws.
        if (model instanceof MapPanelModel) {
            // Returns a copy, so callers changing the map do not alter what the widgets are bound
            // to.
            return ((MapPanelModel) model).copyValues();
        }

        throw new UnsupportedOperationException("snh: not supported.");
    }

    void bindModel(PanelModel model) {

        // These keys are the map keys that setUserContactDetails expects and getUserContactDetails
        // returns; the e-mail field and the link share "email_Address".
        salutationModel.setModelAndKey(model, "salutation");
        titleField.setModelAndKey(model, "title");
        lastNameField.setModelAndKey(model, "last_name");
        firstNameField.setModelAndKey(model, "first_name");
        companyField.setModelAndKey(model, "company");
        positionField.setModelAndKey(model, "position");
        addressArea.setModelAndKey(model, "address");
        departmentField.setModelAndKey(model, "department");
        emailField.setModelAndKey(model, "email_Address");
        mailLink.setModelAndKey(model, "email_Address");
        phoneArea.setModelAndKey(model, "phone");
        imageEditor.setModelAndKey(model, "image");

        // Any change to "image" stores image_changed=TRUE in the same model, so the map from
        // getUserContactDetails then also holds that flag. Nothing here resets it.
        model.getPropertyChangeFacade().addPropertyChangeListener(
                "image",
                (PropertyChangeEvent evt) -> model.set("image_changed",
                        Boolean.TRUE));
        // Stored last; the mailto listener and getUserContactDetails use this field.
        this.model = model;
    }

    /**
     * On a link click, builds a mailto URL from the model's current e-mail value and asks the
     * platform to open it. Any exception, including a malformed URL, is shown in an error dialog
     * rather than propagated.
     */
    private class EmailClickListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            try {
                PlatformUtil plaformUtil = PlatformUtil.getInstance();
                URL url = new URL("mailto:" + model.get("email_Address"));
                plaformUtil.browseURL(url);
            } catch (Exception ex) {
                LNOptionPane.showErrorMessage(getXWindow(), (Data) UIText.DE("E-Mail-Programm öffnen"),
                        LNException.getMessageDataFrom(ex));
            }
        }
    }

    /**
     * HashMap-backed model: set overwrites an existing key and get returns null for keys never
     * set.
     */
    private static class MapPanelModel extends AbstractPanelModel {

        final Map<String, Object> values;

        private MapPanelModel() {
            this.values = new HashMap<String, Object>();
        }

        @Override
        public void set(String key, Object value) {
            values.put(key, value);
        }

        @Override
        public Object get(String key) {
            return values.get(key);
        }

        Map<String, Object> copyValues() {
            return new HashMap<String, Object>(values);
        }
    }
}
