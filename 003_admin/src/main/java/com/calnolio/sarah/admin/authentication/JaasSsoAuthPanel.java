/*
 * Edits JAAS single sign-on settings: an uploaded JAR file, the login module class name and a
 * parameter list, all read from or written to the detail panel section model. initDPSection stores
 * the model, binds the text field and parameter editor, and builds the upload listener. activate
 * and deactivate attach and detach that listener and a watcher on
 * customerAuthenticationProgramFile, so the link text follows uploads only while active.
 * initDPSection must come first, as the others use the fields it sets.
 */
package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.sarah.shared.datamodel.JAASCustomUploadContainer;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

final class JaasSsoAuthPanel extends AbstractExternalAuthenticationTab {

    private final LNHyperlink jarButton = new LNHyperlink(UIText.DE("JAR-Datei laden"));
    private final PanelStringField loginModuleField = new PanelStringField();
    private final ListEditor parametersEditor = new ListEditor();

    private JarUploadListener jarUploadListener;
    private DPSectionModel sectionModel;

    public JaasSsoAuthPanel(@NotNull Data<?> mandant) {
        super(mandant);
    }

    @Override
    protected void initDPSection(DPSection section) {
        sectionModel = section.getDPSectionModel();

        // Needs sectionModel, so it runs after the assignment above; sets the link text from
        // whatever file is already stored.
        refreshJarButtonText();

        loginModuleField.setModelAndKey(sectionModel, "loginModule");
        parametersEditor.setModel(new AuthenticationParameterListEditorModel(sectionModel));

        // The predicate limits the listener to events coming from jarButton.
        jarUploadListener = new JarUploadListener(section.getDPSectionModel(),
                section.getDetailPanelContext(),
                evt -> evt.getSource() == jarButton);
    }

    @Override
    protected void activate() {
        jarButton.addActionListener(jarUploadListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
                "customerAuthenticationProgramFile",
                sectionFileListener);
    }

    @Override
    protected void deactivate() {
        jarButton.removeActionListener(jarUploadListener);
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener(
                "customerAuthenticationProgramFile",
                sectionFileListener);
    }

    @Override
    protected void initUI() {
        FormLayout layout = getContentPanelLayout();

        layout.add(0, 0, LNLabel.createCaption(UIText.DE("Datei:")), FormLayout.LABEL_WEST);
        layout.add(1, 0, jarButton, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 1, LNLabel.createCaption(UIText.DE("LoginModule:")), FormLayout.LABEL_WEST);
        layout.add(1, 1, loginModuleField, FormLayout.HORIZONTAL_FILL);
        // Row 2 holds only a hint under the login module field, in column 1.
        layout.add(1, 2, LNLabel.createCaption(UIText.DE("(JavaClassName)")));

        layout.add(0, 3, LNLabel.createCaption(UIText.DE("Parameter:")), FormAlignment.LABEL_WEST);
        // The parameter editor spans columns 1 and 2.
        layout.add(1, 3, 2, 1, parametersEditor);
    }

    @Override
    ExternalAuthenticationType getAuthenticationType() {
        return ExternalAuthenticationType.JAAS_SSO;
    }

    /**
     * Runs on each change of customerAuthenticationProgramFile while active, refreshing the link
     * text.
     */
    private final PropertyChangeListener sectionFileListener = evt -> refreshJarButtonText();

    /**
     * With no uploaded container the link offers to load a JAR; otherwise it shows the stored file
     * name, e.g. "auth.jar ersetzen", marking the link as a replace action.
     */
    private void refreshJarButtonText() {
        JAASCustomUploadContainer uploadContainer =
                (JAASCustomUploadContainer) sectionModel.get("customerAuthenticationProgramFile");
        if (uploadContainer == null) {
            jarButton.setText(UIText.DE("JAR-Datei laden"));
        } else {
            jarButton.setText(UIText.textDE("%1 ersetzen")
                    .param("%1", Text.valueOf(uploadContainer.getFileName()))
                    .build());
        }
    }
}
