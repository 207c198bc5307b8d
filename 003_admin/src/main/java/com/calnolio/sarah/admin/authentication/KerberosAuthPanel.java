/*
 * Edits Kerberos settings: domain, KDC server and service principal are bound by key to the
 * section model, and a keytab file is loaded, replaced or saved through three links. One
 * KeytabFileActionListener serves all three links, asking resolveKeytabAction which link fired.
 * Link text and visibility follow the keytab key: refreshKeytabControls runs once in initDPSection
 * and then on each keytab change while the panel is active. initDPSection must precede activate
 * and deactivate, which use the listener and model it sets.
 */
package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

final class KerberosAuthPanel extends AbstractExternalAuthenticationTab {

    private final LNLabel domainLabel = LNLabel.createCaption(UIText.DE("Domäne:"));
    private final PanelStringField domainField = new PanelStringField();
    private final LNLabel kdcLabel = LNLabel.createCaption(UIText.DE("KDC-Server:"));
    private final PanelStringField kdcField = new PanelStringField();
    private final LNLabel servicePrincipalLabel = LNLabel.createCaption(UIText.DE("Service Principal:"));
    private final PanelStringField servicePrincipalField = new PanelStringField();
    private final LNLabel keytabLabel = LNLabel.createCaption(UIText.DE("Keytab-Datei:"));
    private final LNHyperlink keytabSelectLink = new LNHyperlink(UIText.DE("Keytab-Datei laden"));
    private final LNHyperlink keytabReplaceLink = new LNHyperlink(UIText.DE("Datei ersetzen"));
    private final LNHyperlink keytabDownloadLink = new LNHyperlink(UIText.DE("Datei speichern"));
    /**
     * Built in initDPSection; the same instance is added to and removed from all three links.
     */
    private KeytabFileActionListener keytabActionListener;

    private DPSectionModel sectionModel;

    public KerberosAuthPanel(@NotNull Data<?> mandant) {
        super(mandant);
    }

    @Override
    protected void initDPSection(DPSection section) {
        sectionModel = section.getDPSectionModel();

        // Needs sectionModel, hence after the assignment.
        refreshKeytabControls();

        domainField.setModelAndKey(sectionModel, "domain");
        kdcField.setModelAndKey(sectionModel, "kdc");
        servicePrincipalField.setModelAndKey(sectionModel, "service");

        keytabActionListener = new KeytabFileActionListener(sectionModel, section.getDetailPanelContext(),
                this::resolveKeytabAction);
    }

    @Override
    protected void activate() {
        keytabSelectLink.addActionListener(keytabActionListener);
        keytabReplaceLink.addActionListener(keytabActionListener);
        keytabDownloadLink.addActionListener(keytabActionListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
                "keytab", keytabStateListener);
    }

    @Override
    protected void deactivate() {
        keytabSelectLink.removeActionListener(keytabActionListener);
        keytabReplaceLink.removeActionListener(keytabActionListener);
        keytabDownloadLink.removeActionListener(keytabActionListener);
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener(
                "keytab", keytabStateListener);
    }

    @Override
    protected void initUI() {
        FormLayout layout = getContentPanelLayout();

        layout.add(0, 0, domainLabel, FormLayout.LABEL_WEST);
        layout.add(1, 0, 3, 1, domainField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 1, kdcLabel, FormLayout.LABEL_WEST);
        layout.add(1, 1, 3, 1, kdcField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 2, servicePrincipalLabel, FormLayout.LABEL_WEST);
        layout.add(1, 2, 3, 1, servicePrincipalField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 3, keytabLabel, FormLayout.LABEL_WEST);
        // The three keytab links share row 3: select in column 1, replace and download
        // right-aligned in columns 2 and 3.
        layout.add(1, 3, keytabSelectLink);
        layout.add(2, 3, keytabReplaceLink, FormLayout.EAST);
        layout.add(3, 3, keytabDownloadLink, FormLayout.EAST);
    }

    @Override
    ExternalAuthenticationType getAuthenticationType() {
        return ExternalAuthenticationType.KERBEROS;
    }

    /**
     * Maps the event source to an action; any source other than the select or replace link, not
     * only the download link, yields DOWNLOAD.
     */
    KeytabAction resolveKeytabAction(ActionEvent evt) {
        if (evt.getSource() == keytabSelectLink) {
            return KeytabAction.SELECT;
        } else if (evt.getSource() == keytabReplaceLink) {
            return KeytabAction.REPLACE;
        } else {
            return KeytabAction.DOWNLOAD;
        }
    }

    /**
     * Registered only for the keytab property, so the links refresh when a file is loaded or
     * replaced while active.
     */
    private final PropertyChangeListener keytabStateListener = evt -> refreshKeytabControls();

    /**
     * With no keytab the first link invites a load and the other two are hidden, since there is
     * nothing to replace or save; with a stored name such as "svc.keytab" the first link shows
     * that name and both others appear.
     */
    private void refreshKeytabControls() {
        String fileName = (String) sectionModel.get("keytab");
        if (sectionModel.get("keytab") == null) {
            keytabSelectLink.setText(UIText.DE("Keytab-Datei laden"));
            keytabReplaceLink.setVisible(false);
            keytabDownloadLink.setVisible(false);
        } else {
            keytabSelectLink.setText(Text.safeValueOf(fileName));
            keytabReplaceLink.setVisible(true);
            keytabDownloadLink.setVisible(true);
        }
    }

    /**
     * Which keytab operation a click means; handed to KeytabFileActionListener through
     * resolveKeytabAction.
     */
    enum KeytabAction {
        SELECT, REPLACE, DOWNLOAD
    }
}
