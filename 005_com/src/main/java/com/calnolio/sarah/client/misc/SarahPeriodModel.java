/*
 * Supplies the PeriodModel lookups from a list data model of DeviantYearConfigNode entries fetched
 * on construction. rebuildEntries turns each config node into an array slot and a map entry
 * holding its name data, mnemonic and activated periodicities. On every change of the list the
 * entries are rebuilt first, and then listeners get a "KEY_PeriodModelChange" property change
 * carrying the event as its new value. Lookups for unknown years fall back to the first year's
 * periodicities, or to the year's toString for names and mnemonics.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.beans.AbstractPropertyChangeModel;
import com.calnolio.lisa.time.DeviantYear;
import com.calnolio.lisa.time.PeriodModel;
import com.calnolio.lisa.time.Periodicity;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.PeriodModelDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.ListDataModel;
import com.calnolio.sarah.shared.datamodel.period.DeviantYearConfigNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;

public class SarahPeriodModel extends AbstractPropertyChangeModel implements PeriodModel, DataModelListener {

    /**
     * Listened list whose order sets the order of deviantYears, with getDeviantYears returning
     * that internal array itself.
     */
    private ListDataModel configNodes;
    private DeviantYear[] deviantYears;
    private Map<DeviantYear, DeviantYearEntry> entriesByYear;


    public SarahPeriodModel() {
        this.configNodes = DataModelAccess.get(PeriodModelDataModelGenerator.class);
        // The listener is registered before the first build, so a change arriving in between
        // triggers one more rebuild.
        DataModelAccess.addDataModelListener(configNodes, this);
        rebuildEntries();
    }


    @Override
    public DeviantYear[] getDeviantYears() {
        return deviantYears;
    }

    @Override
    public Periodicity[] getActivatedPeriodicities(DeviantYear deviantYear) {
        DeviantYearEntry entry = findEntry(deviantYear);

        if(entry != null) {
            return entry.getPeriodicities();
        } else {
            // Falls back to the first configured year, which always has an entry. With an empty
            // config list this index throws ArrayIndexOutOfBoundsException.
            return getActivatedPeriodicities(deviantYears[0]);
        }
    }

    @Override
    public String getDeviantYearName(DeviantYear deviantYear) {
        DeviantYearEntry entry = findEntry(deviantYear);
        if (entry != null) {
            return DisplayDataFormatContextManager.toDisplayString(entry.getNameData());
        } else {
            return deviantYear.toString();
        }
    }

    @Override
    public String getDeviantYearMnemonic(DeviantYear deviantYear) {
        DeviantYearEntry entry = findEntry(deviantYear);
        if(entry != null) {
            return entry.getMnemonic();
        } else {
            return deviantYear.toString();
        }
    }

    @Override
    public void dataModelChanged(DataModelEvent evt) {
        rebuildEntries();
        // Entries are rebuilt before the event fires, so property listeners already see the new
        // data.
        firePropertyChange("KEY_PeriodModelChange", null, evt);
    }


    private void rebuildEntries() {
        // Fresh collections on each rebuild, so entries for years removed from the config
        // disappear. If two nodes share a year, the later node's entry overwrites the earlier one
        // in the map, while the array lists the year twice.
        entriesByYear = new HashMap<>();
        deviantYears = new DeviantYear[configNodes.size()];
        for (int i = 0; i < deviantYears.length; i++) {
            DeviantYearConfigNode configNode = (DeviantYearConfigNode) configNodes.get(i);
            deviantYears[i] = configNode.getDeviantYear();

            byte[] activatedPeriodicities = configNode.getActivatedPeriodicities();
            Periodicity[] periodicities = new Periodicity[activatedPeriodicities.length];
            for (int j = 0; j < periodicities.length; j++) {
                // Each byte code is resolved by its own year, and the periodicities keep the order
                // in which the codes are stored.
                periodicities[j] = deviantYears[i].getPeriodicity(activatedPeriodicities[j]);
            }
            entriesByYear.put(deviantYears[i], new DeviantYearEntry(configNode.getNameData(), configNode.getMnemonic(), periodicities));
        }
    }

    private DeviantYearEntry findEntry(DeviantYear deviantYear) {
        return entriesByYear.get(deviantYear);
    }



    private static class DeviantYearEntry {

        private NameData nameData;
        private String mnemonic;
        private Periodicity[] periodicities;


        private DeviantYearEntry(NameData nameData, String mnemonic, Periodicity[] periodicities) {
            this.nameData = nameData;
            this.mnemonic = mnemonic;
            // The array is copied on the way in, but getPeriodicities returns this copy itself, so
            // callers of getActivatedPeriodicities share it.
            this.periodicities = Arrays.copyOf(periodicities, periodicities.length);
        }
        private NameData getNameData() {
            return nameData;
        }
        private String getMnemonic() {
            return mnemonic;
        }
        private Periodicity[] getPeriodicities() {
            return periodicities;
        }
    }


}
