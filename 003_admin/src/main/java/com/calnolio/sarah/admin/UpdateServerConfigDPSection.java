/*
 * Detail panel section for the update server configuration. A DPSectionTabManager holds a single
 * UpdateServerConfigTab and no further tabs. activate, deactivate, setUsableComponents and
 * initDPSection forward to the manager, and the data comes from UpdateServerConfigDPSectionModel.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class UpdateServerConfigDPSection extends NonScrollingDPSection {

    private DPSectionTabManager m_tabManager;

    public UpdateServerConfigDPSection() {
        super();
        // buildLayout creates m_tabManager, so it must run before any of the forwarding methods,
        // which all use the manager.
        buildLayout();
    }

    @Override
    public void activate() {
        m_tabManager.activate();

    }

    @Override
    public void deactivate() {
        m_tabManager.deactivate();

    }

    @Override
    public Class getDPSectionModelClass() {
        return UpdateServerConfigDPSectionModel.class;
    }
    
    @NotNull
    @Override
    public Data<?> getTitle() {
        return UIText.DE("Update-Server Konfiguration");
    }

    @Override
    public void initDPSection() {
        m_tabManager.initDPSection(this);

    }

    @Override
    public void setUsableComponents(boolean _usable) {
        m_tabManager.setUsable(_usable);
    }

    private void buildLayout() {

        m_tabManager = new DPSectionTabManager(new UpdateServerConfigTab(), new DPSectionTab[] {});
        // initUI builds the tab's components before the manager's UI component is added to the
        // layout.
        m_tabManager.initUI();

        final VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        flowLayout.addRow(m_tabManager.getUIComponent());
    }
}
