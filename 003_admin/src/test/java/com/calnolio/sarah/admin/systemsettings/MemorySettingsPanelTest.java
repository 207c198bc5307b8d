/*
 * Tests the memory settings panel against an in-memory section model, with no server. The first
 * test fills the model in loadData, binds and activates the panel, and then finds the panel's
 * number fields by walking its component tree. It types into the maximum field and calls that
 * field's focus listeners directly, so the panel's commit runs without a real focus change. The
 * second test makes loadData throw and checks which defaults the panel leaves in the model.
 */
package com.calnolio.sarah.admin.systemsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.util.UnitNumber;
import com.calnolio.program.RamSettings;
import com.calnolio.sarah.shared.SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The memory settings of the system settings section: the fields read their own display back, and a number
 * typed in is stored into the section model when the field loses the focus.
 */
class MemorySettingsPanelTest {

    /**
     * The panel is built for FINANCIAL_CLIENT, so the keys the model is filled with and checked
     * under must come from that same client, or the panel would read other keys.
     */
    private static final MemoryKeys KEYS = MemoryClient.FINANCIAL_CLIENT.getMemoryKeys();

    @Test
    void typedMaximumIsStoredOnFocusLossAndLowersTheMinimum() {
        // The values set here are what the panel shows after activate: a minimum of 512 and a
        // maximum of 1024, both in MB.
        AbstractDPSectionModel model = new AbstractDPSectionModel() {
            @Override
            public void loadData() {
                set(KEYS.MIN_MEMORY, new UnitNumber(512, 0, true, "MB"));
                set(KEYS.MAX_MEMORY, new UnitNumber(1024, 0, true, "MB"));
                set(KEYS.MAX_MEMORY_IS_RELATIVE, false);
                set(KEYS.DEFAULT_MIN_MEMORY_VALUE, 256);
                set(KEYS.DEFAULT_MAX_MEMORY_VALUE, 1024);
                set(KEYS.DEFAULT_MAX_RELATIVE_MEMORY_VALUE, 50);
                set(KEYS.AVAILABLE_MAX_MEMORY, 8192);
                set(MemoryClient.FINANCIAL_CLIENT.getModeKey(), false);
            }
        };
        // The model is bound first and then activated; activate is what fills the model, as the
        // second test shows by reading defaults right after it.
        MemorySettingsPanel panel = new MemorySettingsPanel(MemoryClient.FINANCIAL_CLIENT);
        panel.bindModel(model);
        panel.activate();
        List<PanelFormattedNumberField> fields = new ArrayList<>();
        collect(panel, fields);
        // Fields are collected depth first in component order, so index 0 is the minimum and index
        // 1 the maximum; a layout that reorders them would swap the two.
        PanelFormattedNumberField minField = fields.get(0);
        PanelFormattedNumberField maxField = fields.get(1);

        // the shown "1.024 MB" (or "1,024 MB") reads back as the same number with its unit
        assertEquals(1024, ((UnitNumber) maxField.getValue()).intValue());

        // setText alone stores nothing; the focus-lost listeners commit the text. 300 is below the
        // minimum of 512, so the panel also lowers the minimum.
        maxField.setText("300");
        loseFocus(maxField);
        UnitNumber max = assertInstanceOf(UnitNumber.class, model.get(KEYS.MAX_MEMORY));
        assertEquals(300, max.intValue());
        assertEquals("MB", max.getUnitName());
        // the minimum may not stay above the maximum (the panel's own rule)
        assertEquals(300, ((UnitNumber) model.get(KEYS.MIN_MEMORY)).intValue());
        // The minimum field shows the lowered value too, not only the model.
        assertEquals(300, ((UnitNumber) minField.getValue()).intValue());

        // a text that is no number is refused: the model keeps its value and the field shows it again
        maxField.setText("viel");
        loseFocus(maxField);
        // The refused text leaves the model at the 300 stored before.
        assertEquals(300, ((UnitNumber) model.get(KEYS.MAX_MEMORY)).intValue());
        // The field shows the stored value again, formatted as UnitNumber.toString() gives it.
        assertEquals(max.toString(), maxField.getText());
    }

    @Test
    void failedLoadShowsTheDefaults() {
        AbstractDPSectionModel model = new AbstractDPSectionModel() {
            @Override
            public void loadData() throws LoadDataException {
                // A failing load must still leave the panel usable.
                throw new LoadDataException("Server nicht erreichbar");
            }
        };
        MemorySettingsPanel panel = new MemorySettingsPanel(MemoryClient.FINANCIAL_CLIENT);
        panel.bindModel(model);
        panel.activate();

        // After a failed load the mode key is true, and the maximum is the default heap size from
        // RamSettings.
        assertEquals(Boolean.TRUE, model.get(MemoryClient.FINANCIAL_CLIENT.getModeKey()));
        assertEquals(RamSettings.DEFAULT.maxHeapSize, ((UnitNumber) model.get(KEYS.MAX_MEMORY)).intValue());
    }

    /**
     * Each registered listener gets a synthetic FOCUS_LOST event on the calling thread, so no
     * window or focus owner is needed.
     */
    private static void loseFocus(Component field) {
        for (FocusListener listener : field.getFocusListeners()) {
            listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Recurses into every nested container and keeps the number fields in the order they are met.
     */
    private static void collect(Container container, List<PanelFormattedNumberField> fields) {
        for (Component c : container.getComponents()) {
            if (c instanceof PanelFormattedNumberField) {
                fields.add((PanelFormattedNumberField) c);
            } else if (c instanceof Container) {
                collect((Container) c, fields);
            }
        }
    }
}
