/*
 * Groups three memory tabs under one "Arbeitsspeicher" tab through a DPSectionTabManager.
 * initDPSection, activate and deactivate are passed on to the manager, and initUI embeds the
 * manager's component in a panel that fills the tab.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.admin.database.ActualMemoryTab;
import com.calnolio.sarah.admin.database.CalculatedMemoryTab;

import ln.base_data.i18n.UIText;

public class MemoryTab extends DPSectionTab  {
    /**
     * Holds, in order, the RAM settings, the calculated memory tab and the actual memory tab.
     */
    private final DPSectionTabManager tabManager = new DPSectionTabManager(new GenericRamSettingsTab(),
			new CalculatedMemoryTab(),
			new ActualMemoryTab());

    MemoryTab() {
	super(UIText.DE("Arbeitsspeicher"));
    }

    @Override
    protected void initDPSection(DPSection section) {

        // The manager's own UI is built here together with its section setup, not in this tab's
        // initUI.
        tabManager.initDPSection( section );
        tabManager.initUI();
    }

    @Override
    protected void activate() {

        tabManager.activate();
    }

    @Override
    protected void deactivate() {

        tabManager.deactivate();
    }

    @Override
    protected void initUI() {

		// Replaces the tab's layout with one that has no gaps and sets the panel type to EMPTY, so
		// only the inner panel holding the manager's component is drawn.
		FormLayout formLayout = FormLayout.create(this,FormGap.NO_GAP,false);
		setLayout(formLayout);
		setFormPanelType(FormPanel.FormPanelType.EMPTY);
		InnerFormPanel formpanel = new InnerFormPanel();
		FormLayout formPanelLayout = FormLayout.createEmbeddedDefault(formpanel);
		formPanelLayout.add(0,  0, this.tabManager.getUIComponent(), FormLayout.BOTH_FILL);

        getContentPanelLayout().add(0, 0, formpanel, FormLayout.BOTH_FILL);

        formLayout.setLastColumnToFillIfSpaceAvailable( 0.0 );
        formPanelLayout.setLastColumnToFillIfSpaceAvailable( 0.0 );
        getContentPanelLayout().setLastColumnToFillIfSpaceAvailable( 0.0 );
    }
}
