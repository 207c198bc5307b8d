/*
 * Moves the Kerberos settings between the persisted configuration map and the section model:
 * domain, KDC, service principal and keytab name. commitChanges stores empty strings as null for
 * the three text fields. validate returns the message for the first empty field in the order
 * domain, KDC, service, keytab, or UIText.NIL when all are filled.
 */
package com.calnolio.sarah.admin.authentication;

import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;

/**
 * The model delegate for kerberos authentication. Here the configuration data are loaded to or already entered
 * configuration data are committed back to the domain model behind it.
 */
public class KerberosAuthenticationModelDelegate implements AuthenticationConfigModelDelegate {

    /**
     * The {@link AuthenticationConfigDPSectionModel}.
     */
    private final AuthenticationConfigDPSectionModel model;

    /**
     * Constructor.
     *
     * @param model The {@link AuthenticationConfigDPSectionModel}.
     */
    public KerberosAuthenticationModelDelegate(AuthenticationConfigDPSectionModel model) {
        this.model = model;
    }

    @Override
    public void loadData(Map<?, ?> persistentData) {
        model.set("domain", persistentData.get("domain"));
        model.set("kdc", persistentData.get("kdc"));
        model.set("service", persistentData.get("service"));
        // "keytab" holds the file name that KeytabFileActionListener records after a successful
        // upload, not the file content.
        model.set("keytab", persistentData.get("keytab"));
    }

    @Override
    public void commitChanges(Map<String, Object> persistentData) {
        String domain = (String) model.get("domain");
        String kdc = (String) model.get("kdc");
        String service = (String) model.get("service");

        persistentData.put("domain", StringUtil.isEmpty(domain) ? null : domain);
        persistentData.put("kdc", StringUtil.isEmpty(kdc) ? null : kdc);
        persistentData.put("service", StringUtil.isEmpty(service) ? null : service);
        // The keytab name is copied as it is, without the empty-to-null step used for the three
        // text fields above.
        persistentData.put("keytab", model.get("keytab"));
    }

    @Override
    public UIText validate() {
        // The checks run in order and only the first failure is reported. For example, with both
        // the KDC and the keytab missing, the user sees the KDC message first.
        if (StringUtil.isEmpty((String) model.get("domain"))) {
            return UIText.DE("Bitte geben Sie die Domäne an!");
        }
        if (StringUtil.isEmpty((String) model.get("kdc"))) {
            return UIText.DE("Bitte geben Sie den KDC-Server an!");
        }
        if (StringUtil.isEmpty((String) model.get("service"))) {
            return UIText.DE("Bitte geben Sie den Service Principal an!");
        }
        if (StringUtil.isEmpty((String) model.get("keytab"))) {
            return UIText.DE("Bitte laden Sie die Keytab-Datei!");
        }
        return UIText.NIL;
    }
}
