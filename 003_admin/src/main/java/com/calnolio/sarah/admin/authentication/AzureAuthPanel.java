/*
 * Edits the Azure settings of an external authentication configuration inside a detail panel
 * section. initDPSection binds the client ID, authority and secret key widgets by key to the
 * section model. It also builds a 1 to 12 week choice list, preselects the stored period and shows
 * the redirect URL read-only. The period is not bound by key: validPeriodListener copies each new
 * selection into azureValidPeriod, and it is attached only between activate and deactivate.
 * initDPSection must run before either of those, since both dereference validPeriodModel, which it
 * creates.
 */
package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelPasswordField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

final class AzureAuthPanel extends AbstractExternalAuthenticationTab {

    private final LNLabel clientIdLabel = LNLabel.createCaption(UIText.DE("Client-ID:"));
    private final PanelStringField clientIdField = new PanelStringField();
    private final LNLabel authorityUrlLabel = LNLabel.createCaption(UIText.DE("Authority-URL:"));
    private final PanelStringField authorityUrlField = new PanelStringField();
    private final LNLabel secretKeyLabel = LNLabel.createCaption(UIText.DE("Secret-Key:"));
    private final PanelPasswordField secretKeyField = new PanelPasswordField();
    private final LNLabel validPeriodLabel = LNLabel.createCaption(UIText.DE("Gültigkeitsdauer:"));
    private final ListSelectionField validPeriodField = new ListSelectionField();
    /**
     * Replaced on each initDPSection call; activate and deactivate act on whichever instance this
     * holds at the time, so the listener must be removed from the same model it was added to.
     */
    private LNComboBoxModel validPeriodModel;

    private final LNLabel redirectUrlLabel = LNLabel.createCaption(UIText.DE("Redirect-URL:"));
    private final LNLabel redirectUrlValue = LNLabel.createCaption();

    private DPSectionModel sectionModel;

    public AzureAuthPanel(@NotNull Data<?> mandant) {
        super(mandant);
    }

    @Override
    protected void initDPSection(DPSection section) {
        sectionModel = section.getDPSectionModel();

        clientIdField.setModelAndKey(sectionModel, "azureClientId");
        authorityUrlField.setModelAndKey(sectionModel, "azureAuthority");
        secretKeyField.setModelAndKey(sectionModel, "azureSecretKey");

        // The new model has no listener yet, so preselecting does not write back: with nothing
        // stored the box shows 4 weeks while azureValidPeriod stays null until the user picks one.
        validPeriodModel = new DefaultLNComboBoxModel(createValidPeriodOptions());
        validPeriodField.setModel(validPeriodModel);
        // A stored value outside 1 to 12 gives an empty Optional, leaving no item selected.
        findValidPeriodOption().ifPresent(validPeriodModel::setSelectedItem);

        String redirectUrl = (String) sectionModel.get("azureRedirectUrl");
        // A null URL hides both caption and value; the empty string only keeps setText off null.
        boolean hasRedirectUrl = redirectUrl != null;
        redirectUrlValue.setText(Text.valueOf(hasRedirectUrl ? redirectUrl : ""));
        redirectUrlLabel.setVisible(hasRedirectUrl);
        redirectUrlValue.setVisible(hasRedirectUrl);
    }

    @Override
    protected void activate() {
        validPeriodModel.getPropertyChangeFacade().addPropertyChangeListener(validPeriodListener);
    }

    @Override
    protected void deactivate() {
        validPeriodModel.getPropertyChangeFacade().removePropertyChangeListener(validPeriodListener);
    }

    @Override
    protected void initUI() {
        FormLayout layout = getContentPanelLayout();

        layout.add(0, 0, clientIdLabel, FormLayout.LABEL_WEST);
        // Arguments are column, row, column span and row span: each input spans columns 1 to 3
        // beside its caption in column 0.
        layout.add(1, 0, 3, 1, clientIdField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 1, authorityUrlLabel, FormLayout.LABEL_WEST);
        layout.add(1, 1, 3, 1, authorityUrlField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 2, secretKeyLabel, FormLayout.LABEL_WEST);
        layout.add(1, 2, 3, 1, secretKeyField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 3, validPeriodLabel, FormLayout.LABEL_WEST);
        layout.add(1, 3, 3, 1, validPeriodField, FormLayout.HORIZONTAL_FILL);

        layout.add(0, 4, redirectUrlLabel, FormLayout.LABEL_WEST);
        layout.add(1, 4, 3, 1, redirectUrlValue, FormLayout.HORIZONTAL_FILL);
    }

    @Override
    ExternalAuthenticationType getAuthenticationType() {
        return ExternalAuthenticationType.AZURE;
    }

    /**
     * One option per week from 1 to 12, ascending; week 1 takes the singular text and the rest
     * fill %1, so i = 3 gives "3 Wochen".
     */
    private List<ValidPeriodOption> createValidPeriodOptions() {
        int weeks = 12;
        List<ValidPeriodOption> options = new ArrayList<>(weeks);
        for (int i = 1; i <= weeks; i++) {
            UIText label = i == 1
                    ? UIText.DE("1 Woche")
                    : UIText.textDE("%1 Wochen")
                    .param("%1", i)
                    .build();
            options.add(new ValidPeriodOption(i, label));
        }
        return options;
    }

    /**
     * Defaults to 4 when unset and scans for equal weeks: 4 matches the option at index 3, while
     * 20 matches none.
     */
    private Optional<ValidPeriodOption> findValidPeriodOption() {
        Integer weeks = (Integer) sectionModel.get("azureValidPeriod");
        if (weeks == null) {
            weeks = 4;
        }
        for (int i = 0; i < validPeriodModel.getSize(); i++) {
            ValidPeriodOption option = (ValidPeriodOption) validPeriodModel.getElementAt(i);
            if (option.weeks.equals(weeks)) {
                return Optional.of(option);
            }
        }
        return Optional.empty();
    }

    /**
     * Stores the new option's week count as an Integer, the type findValidPeriodOption casts to
     * when it reads the key.
     */
    private final PropertyChangeListener validPeriodListener = evt -> {
        ValidPeriodOption option = (ValidPeriodOption) evt.getNewValue();
        sectionModel.set("azureValidPeriod", option.weeks);
    };

    /**
     * Pairs a week count with its label; toString formats the label through
     * DisplayDataFormatContextManager, so anything that renders items by toString shows that text.
     */
    static class ValidPeriodOption {
        private final Integer weeks;
        private final UIText label;

        public ValidPeriodOption(Integer weeks, UIText label) {
            this.weeks = weeks;
            this.label = label;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(label);
        }
    }
}
