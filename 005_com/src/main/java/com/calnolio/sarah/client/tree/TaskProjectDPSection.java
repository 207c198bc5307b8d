/*
 * Detail panel section for a task project. It shows a general panel with type, name, icon and
 * task-marker hyperlink rows above a tab manager that holds a description tab and an authorized
 * users tab. initDPSection builds both parts, and activate, deactivate and setUsableComponents
 * pass each call to both. Its data comes from TaskProjectDPSectionModel through the inherited
 * model and context.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.AuthorizedUsersTab;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section for editing a task project.
 */
public class TaskProjectDPSection extends NonScrollingDPSection {

    private final WorkspaceGeneralPanel generalPanel = new WorkspaceGeneralPanel();
    private DPSectionTabManager tabManager;

    @Override
    public void initDPSection() {
        // Only these four rows are shown, in the order given.
        generalPanel.initDPSection(model, context,
                WorkspaceGeneralPanel.ComponentRow.TYPE, WorkspaceGeneralPanel.ComponentRow.NAME,
                WorkspaceGeneralPanel.ComponentRow.ICON, WorkspaceGeneralPanel.ComponentRow.TASK_MARKER_HYPERLINK);

        // buildLayout creates tabManager, so it must run before tabManager.initDPSection, which
        // would otherwise throw a NullPointerException.
        buildLayout();

        tabManager.initDPSection(this);
    }

    @Override
    public void activate() {
        generalPanel.activate();
        tabManager.activate();
    }

    @Override
    public void deactivate() {
        generalPanel.deactivate();
        tabManager.deactivate();
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        // A new title component bound to the current context is created on every call.
        return new DetailPanelTitleComponent[] {new ChangeEventDetailPanelTitleComponent(context)};
    }

    @Override
    public Data getTitle() {
        return UIText.DE("Konfiguration");
    }

    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("TaskProjectDPSection");
    }

    public Data getTooltip() {
        // The tooltip shows the same text as the title.
        return getTitle();
    }

    @Override
    public void setUsableComponents(boolean usable) {
        generalPanel.setUsable(usable);
        tabManager.setUsable(usable);
    }

    @SuppressWarnings("unchecked" )
    public Class getDPSectionModelClass() {
        return TaskProjectDPSectionModel.class;
    }

    private void buildLayout() {
        // The description tab, bound to the model's description key and "name", is the first
        // argument. The authorized users tab is the only entry in the extra-tab array.
        tabManager = new DPSectionTabManager(
                new DescriptionDPSectionTab(TaskProjectDPSectionModel.descriptionKey, "name"),
                new DPSectionTab[] {new AuthorizedUsersTab()}
        );
        // The tab UI is initialised before its component is added to the layout below.
        tabManager.initUI();

        // layout
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
        // The general panel goes above the tabs, one row each.
        layout.addRow(generalPanel);
        layout.addRow(tabManager.getUIComponent());
    }
}
