/*
 * Shows the calculated memory demand of the loaded IMDB modules as a chart in a detail-panel tab.
 * initDPSection stores the section model, whose context activate needs. Each activation fetches a
 * fresh MemoryUsageProvider from the server and hands it to the chart; a server error is shown as
 * a message and leaves the chart's previous provider in place.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.memorychart.CalculatedMemoryUsageChart;
import com.calnolio.lisa.widgets.memorychart.MemoryUsageProvider;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;

import ln.base_data.i18n.UIText;

public class CalculatedMemoryTab extends DPSectionTab {
    
    private DPSectionModel dpSectionModel;
    
    private final CalculatedMemoryUsageChart usageChart = new CalculatedMemoryUsageChart();

    public CalculatedMemoryTab() {
        super(UIText.DE("Kalkulatorischer Speicherbedarf"));
    }

    @Override
    protected void initDPSection(DPSection dpSection) {
        dpSectionModel = dpSection.getDPSectionModel();
    }

    @Override
    protected void activate() {
        try {
            MemoryUsageProvider provider =  ServletAccess.get(IMDBPanelPlainServlet.class).executeGetMemoryUsageProvider();
            usageChart.setMemoryUsageProvider(dpSectionModel.getContext(), provider);
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(dpSectionModel.getContext(), e);
        }
    }

    /**
     * Nothing to undo here, because activate registers no listeners and only replaces the chart's
     * provider.
     */
    @Override
    protected void deactivate() {
    }

    @Override
    protected void initUI() {
        final MultiLineLabel descriptionLabel = new MultiLineLabel(UIText.DE("Diese Übersicht zeigt die Verteilung des verfügbaren Arbeitsspeichers und den kalkulatorischen " +
                "Speicherbedarf der IMDB-Module. Die geladenen IMDB-Module dürfen maximal 50 % des verfügbaren " +
                "Arbeitsspeichers belegen. Die übrigen 50 % werden für den laufenden Betrieb des Servers benötigt."));
        descriptionLabel.setFakePreferredSize(true, false);
        
        final FormLayout layout = getContentPanelLayout();
        // The description sits in row 0 and the chart in row 1 of the single column, which widens
        // with the panel and may shrink to 20.
        layout.add(0, 0, descriptionLabel, FormAlignment.HORIZONTAL_FILL);
        layout.add(0, 1, usageChart, FormAlignment.VERTICAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.setColumnToCrunchIfNecessary(0, 20);
    }

}
