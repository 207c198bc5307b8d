/*
 * Writes a user's panel data back to the server in a single updateUser call, instead of the
 * generic panel data update. loadData remembers the e-mail address as loaded. doCommitChanges
 * first checks a changed address, then gathers the contact details and the set language and format
 * values into maps, and fills defaults for the missing values. After a successful write, the
 * written address becomes the new reference for the next check.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.locale.UILocaleManager.UILocaleSettingID;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.permission.PermissionStore;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.datamodel.role.RoleStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;
import ln.base_util.StringUtil;
import ln.mail.MailUtil;

/**
 * Section model of a user in the users section: the panel data of the user (contact details, access permissions,
 * language and formats), written back as a whole through {@link UserServlet#updateUser} under the lock of the user.
 */
public class UserDPSectionModel extends DefaultDPSectionModel {

    /**
     * The keys of {@link UserContactDetailsInnerFormPanel}.
     */
    private static final String[] CONTACT_DETAILS_KEYS = {"salutation", "title", "last_name", "first_name", "company",
            "position", "address", "department", "email_Address", "phone", "image"};

    /**
     * The e-mail address as loaded; only a changed address is checked, as the contact details dialog does.
     */
    private String loadedEMail;

    @Override
    public void loadData() throws LoadDataException {
        super.loadData();
        // Read from the model after super.loadData, so after a server error it is the address
        // still held from before.
        loadedEMail = (String) get("email_Address");
    }

    /**
     * An invalid new e-mail address is refused before anything is written.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected boolean doCommitChanges() {
        // Without a loaded node there is nothing to write; the commit reports failure.
        if (node == null) {
            return false;
        }
        String eMail = (String) get("email_Address");
        // An address is checked only when it differs from the loaded one and is not empty. An
        // unchanged address, even an invalid one, and an emptied address both pass. Example:
        // loaded "a@b", typed "x" gives the error; typed "" gives no check.
        if (!Objects.equals(loadedEMail, eMail) && !StringUtil.isEmpty(eMail) && !MailUtil.isValidMailAddress(eMail)) {
            LNOptionPane.showErrorMessage(context, UIText.DE("Fehler"),
                    UIText.textDE("'%1' ist keine gültige E-Mail-Adresse. Bitte überprüfen Sie Ihre Eingabe!")
                            .param("%1", Text.safeValueOf(eMail))
                            .build());
            return false;
        }
        // Each of the eleven contact keys is put, whatever get returns for it, so the server gets
        // the full set.
        Map<String, Object> contactDetails = new HashMap<>();
        for (String key : CONTACT_DETAILS_KEYS) {
            contactDetails.put(key, get(key));
        }
        Map<String, Object> uiLanguageAndFormatting = new HashMap<>();
        // Only the settings that have a value are sent, so an unset setting is left out of the
        // map.
        for (UILocaleSettingID settingID : UILocaleSettingID.values()) {
            if (get(settingID.name()) != null) {
                uiLanguageAndFormatting.put(settingID.name(), get(settingID.name()));
            }
        }
        Object modelLocale = get("modelLocaleKey");
        Object authenticationProperties = get("externalAuthenticationData");
        Object activeAt = get("activeAt");
        try {
            // Missing values get defaults: no model locale gives -1L, no activeAt gives UTC.NIL,
            // and no authentication data gives fresh properties. Boolean.TRUE.equals makes a null
            // flag count as false.
            ServletAccess.get(UserServlet.class, getLock(), true).updateUser(node.getObjectID(), null,
                    (NameData<Name>) get("name"), (RoleStore) get("userRole"), (PermissionStore) get("permissionStore"),
                    contactDetails, modelLocale instanceof AttributeNode ? ((AttributeNode) modelLocale).getObjectID() : -1L,
                    Boolean.TRUE.equals(get("activated")), Boolean.TRUE.equals(get("observer")),
                    activeAt instanceof UTC ? (UTC) activeAt : UTC.NIL, Boolean.TRUE.equals(get("useAuthenticator")),
                    Boolean.TRUE.equals(get("externalAuthentication")), uiLanguageAndFormatting,
                    authenticationProperties instanceof UserAuthenticationProperties
                            ? (UserAuthenticationProperties) authenticationProperties : new UserAuthenticationProperties(),
                    null);
        } catch (ServerAccessException e) {
            // loadedEMail keeps its old value, so the same address is checked again on the next
            // commit.
            ServerAccessUIUtil.showErrorMessage(context, e);
            return false;
        }
        loadedEMail = eMail;
        return true;
    }
}
