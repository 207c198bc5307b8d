/*
 * Form tab that edits one health-check plugin's settings: an activation checkbox and, for plugins
 * with an interval of at least 1, a numeric interval field and an interval type list. Toggling the
 * checkbox changes whether the interval controls can be edited, and choosing another interval type
 * resets the field's bounds and converts its value. The getters read the current form state back
 * and return a null type and a 0 interval when no interval controls were built.
 */
package com.calnolio.sarah.client.healthcheck;

import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.ComboBoxModel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class HealthCheckPluginTab extends FormPanel {

    private final LNCheckBox activeCheckBox;
    private final LNLabel intervalCaption;
    private final LNLabel intervalTypeCaption;
    /**
     * Not final: these stay null when the tab has no interval controls, which the getters check.
     */
    private NaturalFormattedNumberField intervalField;
    private ListSelectionField intervalTypeField;
    private final String pluginType;

    public HealthCheckPluginTab(String pluginType, Data displayName, Boolean isEnabled, Long intervalNumber, HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType intervalType) {
        super(true);
        this.pluginType = pluginType;
        activeCheckBox = new LNCheckBox(displayName, isEnabled);
        intervalCaption = LNLabel.createCaption(UIText.DE("Prüfintervall:"));
        intervalTypeCaption = LNLabel.createCaption(UIText.DE("Intervalltyp:"));
        layoutCheckBox();
        // Auto-unboxing means a null interval throws here. An interval below 1, such as 0, builds
        // no interval controls and attaches no checkbox listener, since the listener uses those
        // fields.
        if (intervalNumber >= 1) {
            buildIntervalControls(intervalNumber, intervalType);
            activeCheckBox.addItemListener(this::onActivationChanged);
        }
    }

    private void buildIntervalControls(Long intervalNumber, HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType intervalType){
        intervalField = new NaturalFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
                new NaturalFormattedNumber(intervalNumber, true), intervalType.intervalMinimum, intervalType.intervalMaximum);
        // The list holds the display name of every IntervalType, and lookups map a selected name
        // back to its type.
        ComboBoxModel<UIText> intervalListModel = new DefaultLNComboBoxModel<>(Arrays.stream(HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType.values()).map(v -> v.displayName).collect(Collectors.toList()));
        intervalTypeField = new ListSelectionField();
        intervalTypeField.setModel(intervalListModel);
        // The initial selection is made before the item listener is attached, so it triggers no
        // value conversion.
        intervalListModel.setSelectedItem(intervalType.displayName);
        intervalTypeField.addItemListener(this::onIntervalTypeChanged);

        InnerFormPanel panel = new InnerFormPanel();
        FormLayout panelLayout = FormLayout.createEmbeddedDefault(panel);
        // Captions go in column 0 and inputs in column 1; the nested panel sits at row 2, below
        // the checkbox at row 0.
        panelLayout.add(1, 0, intervalField, FormLayout.CENTER);
        panelLayout.add(0, 0, intervalCaption);
        panelLayout.add(0, 1, intervalTypeCaption);
        panelLayout.add(1, 1, intervalTypeField);

        getFormLayout().add(0, 2, panel);
    }

    private void layoutCheckBox() {
        getFormLayout().add(0, 0, 1, 1, activeCheckBox, FormAlignment.HORIZONTAL_FILL);
    }

    @Override
    public void setUsable(boolean usable) {
        super.setUsable(usable);
    }

    private void onActivationChanged(ItemEvent e) {
        // Both checkbox states apply the current selection to the interval field's editability and
        // the type list's enabled state.
        if (e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED) {
            intervalField.setEditable(activeCheckBox.isSelected());
            intervalTypeField.setEnabled(activeCheckBox.isSelected());
        }
    }

    private void onIntervalTypeChanged(ItemEvent e) {
        // The list also fires DESELECTED for the old item; only the newly selected item is
        // handled.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            final HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType intervalType = IntervalType.getByDisplayName((UIText) e.getItem()).orElse(IntervalType.MINUTES);
            // Bounds are replaced before the value, and deriveInterval converts the current number
            // for the new type; an unknown display name falls back to MINUTES.
            intervalField.setMaxValue(intervalType.intervalMaximum);
            intervalField.setMinValue(intervalType.intervalMinimum);
            intervalField.setValue(new NaturalFormattedNumber(intervalType.deriveInterval(intervalField.getFormattedNumber().longValue()), true));
        }
    }

    public boolean isPluginActivated() {
        return activeCheckBox.isSelected();
    }

    public HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType getIntervalType(){
        if (intervalTypeField != null) {
            // Throws if the list has no selection; an unrecognised name maps to MINUTES.
            return IntervalType.getByDisplayName(Objects.requireNonNull((UIText) intervalTypeField.getSelectedItem())).orElse(IntervalType.MINUTES);
        }
        return null;
    }

    public Long getCheckInterval(){
        if (intervalField != null){
            return intervalField.getFormattedNumber().longValue();
        }
        return 0L ;
    }

    public String getPluginType() {
        return pluginType;
    }
}
