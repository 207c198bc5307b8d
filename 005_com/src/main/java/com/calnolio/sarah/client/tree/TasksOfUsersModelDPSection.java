/*
 * Detail panel section for a model of other users' tasks. It shows a general panel with type,
 * name, icon and task-marker hyperlink rows above a tab manager led by a users-and-groups tab,
 * with description and authorized users tabs after it. initDPSection builds both parts, and
 * activate, deactivate and setUsableComponents pass each call to both. As a Usable.Callback it
 * lets every usable-state request through unchanged.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.AuthorizedUsersTab;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section for editing a model of the tasks of other users.
 */
public class TasksOfUsersModelDPSection extends NonScrollingDPSection implements Usable.Callback {

    private final WorkspaceGeneralPanel generalPanel = new WorkspaceGeneralPanel();
    private DPSectionTabManager tabManager;

    @Override
    public void initDPSection() {
        // Only these four rows are shown, in the order given.
        generalPanel.initDPSection(model, context,
                WorkspaceGeneralPanel.ComponentRow.TYPE, WorkspaceGeneralPanel.ComponentRow.NAME,
                WorkspaceGeneralPanel.ComponentRow.ICON, WorkspaceGeneralPanel.ComponentRow.TASK_MARKER_HYPERLINK);

        // buildLayout creates tabManager, so it must run before tabManager.initDPSection.
        buildLayout();

        tabManager.initDPSection(this);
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
        return HelpID.create("TasksOfUsersModelDPSection");
    }

    public Data getTooltip() {
        return getTitle();
    }

    @Override
    public void setUsableComponents(boolean usable) {
        // The general panel and all tabs switch together.
        generalPanel.setUsable(usable);
        tabManager.setUsable(usable);
    }

    /**
     * Returns the requested state whatever the component, so no component is ever held back from
     * becoming usable or unusable.
     */
    public boolean shouldSetUsable(Usable component, boolean usable) {
        return usable;
    }

    @SuppressWarnings("unchecked" )
    public Class getDPSectionModelClass() {
        return TasksOfUsersModelDPSectionModel.class;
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

    private void buildLayout() {
        // The users-and-groups tab is the first argument. The description tab, bound to the
        // model's description key and "name", and the authorized users tab follow in the array.
        tabManager = new DPSectionTabManager(new UserAndGroupsTab(),
                new DPSectionTab[] {new DescriptionDPSectionTab(TasksOfUsersModelDPSectionModel.descriptionKey, "name"),
                new AuthorizedUsersTab()}
        );
        // The tab UI is initialised before its component is added to the layout below.
        tabManager.initUI();

        // layout
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
        layout.addRow(generalPanel);
        layout.addRow(tabManager.getUIComponent());
    }
}
