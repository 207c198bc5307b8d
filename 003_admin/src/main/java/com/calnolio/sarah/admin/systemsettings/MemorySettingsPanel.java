/*
 * Lets the user choose between the standard memory limits and custom minimum and maximum heap
 * values for one client, keeping every value in a DPSectionModel. bindModel loads the model,
 * falling back to defaults, and binds the radios, min field and unit combo. activate then
 * registers listeners on the mode key and on MAX_MEMORY_IS_RELATIVE and refreshes the fields, and
 * deactivate removes those listeners. The maximum is held either in MB or as a percentage of
 * AVAILABLE_MAX_MEMORY, and the value of the mode not on show is cached so that switching back
 * restores it. A listener on the max field keeps the minimum at or below the effective maximum in
 * MB.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.UnitNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.LNComboBox;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.program.RamSettings;
import com.calnolio.sarah.shared.SarahKeys;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_log.Logger;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The methods that read model or unitModel, including the listeners, activate and deactivate, must
 * run after bindModel, because both fields stay null until then.
 */
class MemorySettingsPanel extends FormPanel {
    /**
     * Row holding the min field, max field and unit combo; it is shown only in custom mode.
     */
    private final InnerFormPanel innerPanel = new InnerFormPanel();

    /**
     * Both radio models are bound to defaultKey in bindModel, the default radio with true and the
     * custom radio with false, so picking either one writes the mode flag.
     */
    private final PanelRadioButtonModel customModel = new PanelRadioButtonModel();
    private final PanelRadioButtonModel defaultModel = new PanelRadioButtonModel();
    private final LNRadioButton customRadio = new LNRadioButton((Data)UIText.DE("Individuell"), this.customModel);
    /**
     * Its text is set in bindModel from the default min and max stored in the model.
     */
    private final LNRadioButton defaultRadio = new LNRadioButton((Data)UIText.NIL, this.defaultModel);
    private final LNComboBox unitCombo = new ListSelectionField(MemorySettingsPanel.MemoryUnit.values());

    private final MemorySettingsPanel.MemoryNumberField minField;
    private final MemorySettingsPanel.MemoryNumberField maxField;
    private final SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys memoryKeys;
    private final String defaultKey;

    /**
     * Kept as fields so that deactivate removes the same listener instances that activate added.
     */
    private final PropertyChangeListener defaultKeyListener = this::onDefaultChanged;
    private final PropertyChangeListener relativeKeyListener = this::onRelativeChanged;

    private DPSectionModel model;
    private MemoryUnitComboModel unitModel;

    /**
     * Read only in setFieldsUsable, so a change takes effect on the next applyDefaultState call.
     */
    private boolean unitSelectable;

    /**
     * Last known maximum per mode, in MB and in percent; refreshValues seeds both and applyMaxMode
     * updates them when the unit switches.
     */
    private FormattedNumber absoluteMax;
    private FormattedNumber relativeMax;

    MemorySettingsPanel(@NotNull MemoryClient memoryClient) {
        super(memoryClient.getDisplayName(), false);
        this.minField = new MemorySettingsPanel.MemoryNumberField(memoryClient.getDescription(), MemorySettingsPanel.MemoryUnit.ABSOLUTE);
        // The min field starts at the absolute bounds; the max field listener below later narrows
        // its upper bound.
        this.minField.setMinValue(128.0D);
        this.minField.setMaxValue(2.147483647E9D);

        this.maxField = new MemorySettingsPanel.MemoryNumberField(memoryClient.getDescription(), MemorySettingsPanel.MemoryUnit.ABSOLUTE);

        this.memoryKeys = memoryClient.getMemoryKeys();
        this.defaultKey = memoryClient.getModeKey();

        // Keeps the minimum at or below the maximum, with a relative maximum converted to MB
        // first.
        this.maxField.addPropertyChangeListener((evt) -> {
            if ("value".equals(evt.getPropertyName())) {
                final int maxValue = ((UnitNumber) maxField.getValue()).intValue();
                final int minValue = ((UnitNumber) minField.getValue()).intValue();
                // The unit comes from MAX_MEMORY_IS_RELATIVE in the model, so this follows the
                // model rather than the combo widget, also before the combo model is active.
                final int isRelative = currentUnit() == MemoryUnit.RELATIVE ? 1 : 0;
                final int maxAvailable = ((Integer) model.get(memoryKeys.AVAILABLE_MAX_MEMORY)).intValue();

                // Example: a maximum of 50 with 8000 MB available gives (50 / 100f) * 8000 = 4000
                // MB; in absolute mode the result is not used.
                int screenedVal = (int) ((maxValue / 100.0f) * maxAvailable);

                final int actualMax = isRelative != 0 ? screenedVal : maxValue;

                this.minField.setMaxValue(actualMax);
                // Example: a minimum of 6000 against an effective maximum of 4000 becomes 4000 MB,
                // written to both the field and the model.
                if (minValue > actualMax) {
                    UnitNumber newMin = new UnitNumber(actualMax, 0, true, DisplayDataFormatContextManager.toDisplayString(
                            MemoryUnit.ABSOLUTE.unitText));
                    minField.setValue(newMin);
                    model.set(memoryKeys.MIN_MEMORY, newMin);
                }
            }
        });

        buildLayout();
    }

    void bindModel(@NotNull DPSectionModel model) {
        this.model = model;

        // If loading fails, the model is filled with the RamSettings.DEFAULT values in absolute
        // MB, in default mode and with no extra limit on the available maximum. This lets the
        // code below find every key it reads.
        try {
            // On success the model supplies every key read below.
            model.loadData();
        } catch (LoadDataException e) {
            Logger.fatal(e);
            model.set(memoryKeys.MIN_MEMORY,
                    new UnitNumber(RamSettings.DEFAULT.minHeapSize, 0, true, DisplayDataFormatContextManager.toDisplayString(MemoryUnit.ABSOLUTE.unitText)));
            model.set(memoryKeys.MAX_MEMORY,
                    new UnitNumber(RamSettings.DEFAULT.maxHeapSize, 0, true, DisplayDataFormatContextManager.toDisplayString(MemoryUnit.ABSOLUTE.unitText)));
            model.set(memoryKeys.MAX_MEMORY_IS_RELATIVE,
                    false);
            model.set(memoryKeys.DEFAULT_MIN_MEMORY_VALUE,
                    RamSettings.DEFAULT.minHeapSize);
            model.set(memoryKeys.DEFAULT_MAX_MEMORY_VALUE,
                    RamSettings.DEFAULT.maxHeapSize);
            model.set(memoryKeys.DEFAULT_MAX_RELATIVE_MEMORY_VALUE,
                    RamSettings.DEFAULT.maxHeapSizeRel);
            model.set(defaultKey, true);
            model.set(memoryKeys.AVAILABLE_MAX_MEMORY, Integer.MAX_VALUE);
        }

        // Both defaults are shown as whole MB through longValue.
        defaultRadio.setText(UIText.textDE("Standard (Min: %1 MB, Max: %2 MB)")
                .param("%1", ((Number) model.get(memoryKeys.DEFAULT_MIN_MEMORY_VALUE)).longValue())
                .param("%2", ((Number) model.get(memoryKeys.DEFAULT_MAX_MEMORY_VALUE)).longValue())
                .build());

        defaultModel.setModelAndKey(model, defaultKey, true);
        customModel.setModelAndKey(model, defaultKey, false);
        minField.setModelAndKey(model, memoryKeys.MIN_MEMORY);

        unitModel = new MemorySettingsPanel.MemoryUnitComboModel(model);
        unitCombo.setLNComboBoxModel(unitModel);

        // The format is set before binding, so the field's unit and bounds already match the
        // stored mode when it takes MAX_MEMORY.
        maxField.setValueFormat(currentUnit());
        maxField.setModelAndKey(model, memoryKeys.MAX_MEMORY);
    }

    void activate() {
        // Listeners are registered before refreshValues, so the writes that applyDefaultState
        // makes in default mode already reach onRelativeChanged.
        model.getPropertyChangeFacade().addPropertyChangeListener(defaultKey, defaultKeyListener);
        model.getPropertyChangeFacade().addPropertyChangeListener(memoryKeys.MAX_MEMORY_IS_RELATIVE, relativeKeyListener);
        // Once active, the unit model reads and writes MAX_MEMORY_IS_RELATIVE directly.
        unitModel.activate();

        refreshValues();
    }

    private void refreshValues() {
        // Runs first because in default mode it rewrites the relative flag and MAX_MEMORY, so the
        // reads below see those defaults.
        this.applyDefaultState((Boolean) model.get(defaultKey));

        final boolean maxIsRelative = (Boolean) model.get(memoryKeys.MAX_MEMORY_IS_RELATIVE);

        // The mode on show takes MAX_MEMORY and the other mode is seeded from its default; for
        // example, a relative MAX_MEMORY of 50 gives relativeMax 50 % and absoluteMax
        // DEFAULT_MAX_MEMORY_VALUE in MB.
        absoluteMax = readNumber(maxIsRelative ? memoryKeys.DEFAULT_MAX_MEMORY_VALUE : memoryKeys.MAX_MEMORY,
                MemoryUnit.ABSOLUTE.unitText);
        relativeMax = readNumber(maxIsRelative ? memoryKeys.MAX_MEMORY : memoryKeys.DEFAULT_MAX_RELATIVE_MEMORY_VALUE,
                MemoryUnit.RELATIVE.unitText);

        if (maxIsRelative) {
            maxField.setValueFormat(MemoryUnit.RELATIVE);
            maxField.setValue(relativeMax);
            // Upper bounds are set after setValueFormat, which resets them; in absolute mode the
            // bound narrows to AVAILABLE_MAX_MEMORY.
            maxField.setMaxValue(100.0);
        } else {
            maxField.setValueFormat(MemoryUnit.ABSOLUTE);
            maxField.setValue(absoluteMax);
            maxField.setMaxValue(((Integer) model.get(memoryKeys.AVAILABLE_MAX_MEMORY)).intValue());
        }
    }

    /**
     * Mirrors activate, removing the same listener instances from the same keys.
     */
    void deactivate() {
        model.getPropertyChangeFacade().removePropertyChangeListener(defaultKey, defaultKeyListener);
        model.getPropertyChangeFacade().removePropertyChangeListener(memoryKeys.MAX_MEMORY_IS_RELATIVE, relativeKeyListener);
        unitModel.deactivate();
    }

    void setUnitSelectable(boolean value) {
        this.unitSelectable = value;

        // Selecting ABSOLUTE through the combo only reaches the model while the combo model is
        // active and not read-only.
        if (!value) {
            unitCombo.setSelectedItem(MemoryUnit.ABSOLUTE);
        }
    }

    /**
     * Registered only for defaultKey, so any other property name throws.
     */
    private void onDefaultChanged(@NotNull PropertyChangeEvent e) {
        if (Util.equals(e.getPropertyName(), this.defaultKey)) {
            applyDefaultState((Boolean) e.getNewValue());
        } else {
            throw new IllegalStateException("unknown property: " + e.getPropertyName());
        }
    }

    /**
     * Registered only for MAX_MEMORY_IS_RELATIVE, so any other property name throws.
     */
    private void onRelativeChanged(@NotNull PropertyChangeEvent e) {
        if (Util.equals(e.getPropertyName(), this.memoryKeys.MAX_MEMORY_IS_RELATIVE)) {
            applyMaxMode((Boolean) e.getNewValue());
        } else {
            throw new IllegalStateException("unknown property: " + e.getPropertyName());
        }
    }

    /**
     * Converts the stored number with longValue and wraps it with no decimals, with thousands
     * separators and the given unit; for example, 2048 with MB becomes a 2048 MB value.
     */
    private FormattedNumber readNumber(@NotNull String key, @NotNull UIText uiText) {
        final long num = ((Number) model.get(key)).longValue();
        return new UnitNumber(num, 0, true, DisplayDataFormatContextManager.toDisplayString(uiText));
    }

    /**
     * true maps to RELATIVE; false maps to ABSOLUTE.
     */
    private MemoryUnit currentUnit() {
        return (Boolean) model.get(memoryKeys.MAX_MEMORY_IS_RELATIVE) ? MemoryUnit.RELATIVE : MemoryUnit.ABSOLUTE;
    }

    private void buildLayout() {
        ButtonGroup group = new ButtonGroup();
        group.add(defaultRadio);
        group.add(customRadio);
        // The same group is given to both radio models, so only one radio is selected at a time.
        defaultModel.setGroup(group);
        customModel.setGroup(group);

        this.setFormPanelType(FormPanelType.SUB_FORM_PANEL);
        HorizontalFormFlowLayout innerLayout = HorizontalFormFlowLayout.createEmbeddedDefault(innerPanel);
        innerLayout.addColumn(new LNLabel(UIName.DE("Min:")));
        innerLayout.addColumn(this.minField);
        innerLayout.addColumn(new LNLabel(UIName.DE("Max:")));
        innerLayout.addColumn(this.maxField);
        innerLayout.addColumn(this.unitCombo);
        // The custom radio takes the row's height and aligns to the bottom, so its label lines up
        // with the fields beside it.
        customRadio.setMinimumSize(new Dimension(0, innerPanel.getPreferredSize().height));
        customRadio.setVerticalAlignment(SwingConstants.BOTTOM);

        // Caption in column 0; the default radio spans columns 1 and 2 on row 1; the custom radio
        // and the field row share row 2.
        add(0, 1, LNLabel.createCaption(UIText.DE("Arbeitsspeicher:")), FormLayout.LABEL_WEST);
        add(1, 1, 2, 1, defaultRadio);
        add(1, 2, this.customRadio);
        add(2, 2, this.innerPanel);

        // Removes the gap so the two radios sit close together.
        setVerticalGapBefore(customRadio, FormGap.NO_GAP);
    }

    private void applyMaxMode(boolean useRelative) {
        if (useRelative) {
            // When the flag changes, MAX_MEMORY may still hold the previous mode's value; its unit
            // name shows which mode it belongs to. Example: 4096 MB switched to percent stores
            // absoluteMax = 4096 MB, and the field then shows relativeMax.
            if (((UnitNumber)model.get(memoryKeys.MAX_MEMORY)).getUnitName().equals("MB")) {
                absoluteMax = readNumber(memoryKeys.MAX_MEMORY, MemoryUnit.ABSOLUTE.unitText);
            }
            maxField.setValueFormat(MemoryUnit.RELATIVE);
            maxField.setValue(relativeMax);
            maxField.setMaxValue(100.0);
        } else {
            // Mirror case: a percent value still in MAX_MEMORY is saved into relativeMax before
            // the field shows absoluteMax.
            if (((UnitNumber)model.get(memoryKeys.MAX_MEMORY)).getUnitName().equals("%")) {
                relativeMax = readNumber(memoryKeys.MAX_MEMORY, MemoryUnit.RELATIVE.unitText);
            }
            maxField.setValueFormat(MemoryUnit.ABSOLUTE);
            maxField.setValue(absoluteMax);
            maxField.setMaxValue(((Integer) model.get(memoryKeys.AVAILABLE_MAX_MEMORY)).intValue());
        }
    }

    private void applyDefaultState(boolean isDefault) {
        // The usable state also depends on the panel's isUsable, so hiding the row alone is not
        // enough.
        innerPanel.setVisible(!isDefault);

        setFieldsUsable(isUsable());

        // Default mode overwrites the stored custom values with the absolute defaults. The flag is
        // cleared first, so a registered relative listener runs applyMaxMode(false) before
        // MAX_MEMORY is replaced.
        if (isDefault) {
            model.set(memoryKeys.MAX_MEMORY_IS_RELATIVE, false);
            model.set(memoryKeys.MAX_MEMORY,
                    readNumber(memoryKeys.DEFAULT_MAX_MEMORY_VALUE, MemoryUnit.ABSOLUTE.unitText));
            model.set(memoryKeys.MIN_MEMORY,
                    readNumber(memoryKeys.DEFAULT_MIN_MEMORY_VALUE, MemoryUnit.ABSOLUTE.unitText));
        }
    }

    private void setFieldsUsable(boolean usable) {
        this.minField.setUsable(usable);
        this.maxField.setUsable(usable);
        // The combo can only be used when the fields are usable and units are selectable.
        this.unitCombo.setUsable(usable && unitSelectable);
    }

    /**
     * label names the mode in the combo; unitText is the suffix attached to numbers and compared
     * against the stored unit name.
     */
    private enum MemoryUnit {
        ABSOLUTE(UIText.DE("Absolut"), UIText.DE("MB")),
        RELATIVE(UIText.DE("Relativ"), UIText.GLOBAL("%"));

        private final UIText label;
        private final UIText unitText;

        MemoryUnit(@NotNull UIText label, @NotNull UIText unitText) {
            this.label = label;
            this.unitText = unitText;
        }

        @NotNull
        public UIText getText() {
            return label;
        }

        /**
         * Gives the combo entry text, for example "Absolut (MB)".
         */
        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(UITextBlockGlobalBuilder.create(label)
                    .append(" (").append(unitText).append(")").toUITextBlock());
        }
    }

    /**
     * Number field whose parsed values carry the unit that is current at the time of parsing.
     */
    private static class MemoryNumberField extends PanelFormattedNumberField {
        private MemorySettingsPanel.MemoryUnit valueUnit;

        MemoryNumberField(UIText text, MemorySettingsPanel.MemoryUnit unit) {
            super();
            this.setShowStandardTooltip(false);
            this.setToolTipText(text);

            this.setValueFormat(unit);
        }

        /**
         * The standard tooltip is off, so this returns the description text passed to the
         * constructor.
         */
        public String getToolTipText() {
            return getToolTipTextData().toString();
        }

        /**
         * Every parsed value is tagged with valueUnit, so a change of format also changes the unit
         * of later input.
         */
        protected FormattedNumber toValue(double rawValue, int scale, boolean thousandsSeparator) {
            return new UnitNumber(rawValue, scale, thousandsSeparator, DisplayDataFormatContextManager.toDisplayString(valueUnit.unitText));
        }

        protected void setValueFormat(MemorySettingsPanel.MemoryUnit unit) {
            this.valueUnit = unit;
            // Resets both bounds: RELATIVE allows 1 to 100, ABSOLUTE allows 128 to
            // Integer.MAX_VALUE; callers narrow them afterwards.
            setMinValue(unit == MemorySettingsPanel.MemoryUnit.RELATIVE ? 1.0D : 128.0D);
            setMaxValue(unit == MemorySettingsPanel.MemoryUnit.RELATIVE ? 100.0D : 2.147483647E9D);
        }

    }

    /**
     * Combo model that stores its selection as the boolean MAX_MEMORY_IS_RELATIVE rather than as a
     * MemoryUnit.
     */
    private class MemoryUnitComboModel extends PanelComboBoxModel {

        MemoryUnitComboModel(PanelModel model) {
            super(model, memoryKeys.MAX_MEMORY_IS_RELATIVE);

            this.setItemList(MemorySettingsPanel.MemoryUnit.values());
            // This goes through the override below, which changes nothing unless the model is
            // active and writable.
            setSelectedItem(this.model.get(memoryKeys.MAX_MEMORY_IS_RELATIVE));
        }

        @Override
        public void setSelectedItem(@Nullable Object anObject) {
            if (!isReadOnly() && active) {
                Object oldValue = model.get(memoryKeys.MAX_MEMORY_IS_RELATIVE);
                if (!Util.equals(oldValue, anObject)) {
                    try {
                        // The veto check runs before the write, so a PropertyVetoException skips
                        // both the model update and the events.
                        fireLNVetoableChange("selectionChanged", oldValue, anObject);
                        // RELATIVE stores true; any other item, including null, stores false.
                        model.set(memoryKeys.MAX_MEMORY_IS_RELATIVE,
                                anObject == MemorySettingsPanel.MemoryUnit.RELATIVE);

                        fireSelectedItemChanged(this);

                        fireLNPropertyChange("selectionChanged", oldValue, anObject);
                    } catch (PropertyVetoException ignored) {
                        // a vetoed change leaves the selection as it is
                    }
                }
            }
        }

        /**
         * While active, the selection is derived from the model flag, so the combo always follows
         * MAX_MEMORY_IS_RELATIVE.
         */
        @Override
        public Object getSelectedItem() {
            return !active ? super.getSelectedItem() : currentUnit();
        }
    }
}
