/*
 * Edits SAML 2.0 settings: IDP sign-on URL, IDP certificate and entity IDs for both IDP and SP are
 * bound by key to the section model, while the SP sign-on URL is shown read-only. Nothing listens
 * for changes, so activate and deactivate do nothing and the model is used only inside
 * initDPSection. The certificate text area sits in a scroll pane that the layout lets grow.
 */
package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

final class Saml20AuthPanel extends AbstractExternalAuthenticationTab {

    private final LNLabel ssoUrlLabel = LNLabel.createCaption(UIText.DE("IDP Single Sign-On-URL:"));
    private final PanelStringField ssoUrlField = new PanelStringField();
    private final LNLabel certificateLabel = LNLabel.createCaption(UIText.DE("Zertifikat:"));
    private final PanelStringArea certificateArea = new PanelStringArea();
    /**
     * Wraps certificateArea so a long certificate scrolls instead of stretching the form.
     */
    private final LNScrollPane certificateScrollPane = LNScrollPane.create(certificateArea);
    private final LNLabel idpEntityIdLabel = LNLabel.createCaption(UIText.DE("IDP Entity-ID:"));
    private final PanelStringField idpEntityIdField = new PanelStringField();
    private final LNLabel spEntityIdLabel = LNLabel.createCaption(UIText.DE("SP Entity-ID:"));
    private final PanelStringField spEntityIdField = new PanelStringField();

    private final LNLabel spSignOnUrlLabel = LNLabel.createCaption(UIText.DE("SP Single Sign-On-URL:"));
    private final LNLabel spSignOnUrlValue = LNLabel.createCaption();

    public Saml20AuthPanel(@NotNull Data<?> mandant) {
        super(mandant);
    }

    @Override
    ExternalAuthenticationType getAuthenticationType() {
        return ExternalAuthenticationType.SAML20;
    }

    @Override
    protected void initDPSection(DPSection section) {
        // Only needed here, since no listener later reads or writes the model, so it is not kept
        // in a field.
        DPSectionModel model = section.getDPSectionModel();

        certificateScrollPane.setBorder(null);

        ssoUrlField.setModelAndKey(model, "samlIdpSignOnUrl");
        certificateArea.setModelAndKey(model, "samlIdpCertificate");
        idpEntityIdField.setModelAndKey(model, "samlIdpEntityId");
        spEntityIdField.setModelAndKey(model, "samlSpEntityId");

        // A null samlSignOnUrl hides both caption and value; the empty string only keeps setText
        // off null.
        String samlSignOnUrl = (String) model.get("samlSignOnUrl");
        boolean hasSignOnUrl = samlSignOnUrl != null;
        spSignOnUrlValue.setText(Text.valueOf(hasSignOnUrl ? samlSignOnUrl : ""));
        spSignOnUrlLabel.setVisible(hasSignOnUrl);
        spSignOnUrlValue.setVisible(hasSignOnUrl);
    }

    @Override
    protected void activate() {
        // nothing to do
    }

    @Override
    protected void deactivate() {
        // nothing to do
    }

    @Override
    protected void initUI() {
        FormLayout layout = getContentPanelLayout();

        layout.add(0, 0, ssoUrlLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 0, ssoUrlField, FormAlignment.HORIZONTAL_FILL);

        layout.add(0, 1, idpEntityIdLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 1, idpEntityIdField, FormAlignment.HORIZONTAL_FILL);

        layout.add(0, 2, spEntityIdLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 2, spEntityIdField, FormAlignment.HORIZONTAL_FILL);

        layout.add(0, 3, certificateLabel, FormAlignment.LABEL_WEST);
        // BOTH_FILL lets the certificate box grow vertically as well as horizontally, unlike the
        // single-line fields.
        layout.add(1, 3, certificateScrollPane, FormAlignment.BOTH_FILL);

        // Row 4 shows nothing when no SP sign-on URL is stored, since both widgets are hidden in
        // initDPSection.
        layout.add(0, 4, spSignOnUrlLabel, FormAlignment.BOTH_FILL);
        layout.add(1, 4, spSignOnUrlValue, FormAlignment.BOTH_FILL);

        // Names the certificate scroll pane as the cell to take up spare space when the form has
        // room.
        layout.addColumnToFillIfSpaceAvailable(certificateScrollPane);
    }
}
