/*
 * Read-only detail-panel section that lists a folder's elements in a table report and turns clicks
 * on its links into navigation. The table is bound to the "elementTable" key of the section model,
 * whose class getDPSectionModelClass() names as MyModel. Links starting with "http" go to the
 * platform browser, and any other link text is resolved by the access bridge into a navigation
 * point for the section's context. Layout is built once in the constructor, while the link handler
 * and model binding are set in initDPSection(), where model and context are available.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.task.widgets.TaskableDetailPanelTitleComponent;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FolderNodeDPSection extends NonScrollingDPSection {

    private final FormPanel summaryPanel = new FormPanel(UIText.DE("Zusammenfassung"), true);
    private final LNLabel headlineLabel = LNLabel.createOuterHeadline(UIText.DE("Der Ordner enthält folgende Elemente:"));
    final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();

    public FolderNodeDPSection() {
        layoutComponents();
    }

    @Override
    public void initDPSection() {

        reportViewer.setHyperlinkHandler(s -> {
            // Only the prefix is tested, so both http and https links reach the browser; any other
            // text goes to navigation below.
            if (s.startsWith("http")) {
                try {
                    PlatformUtil.getInstance().browseURL(new URL(s));
                } catch (Exception e) {
                    Logger.fatal(Text.valueOf("should not happen"));
                }
            } else {
                assert context != null;
                NavigationPoint navigationPoint = getAccessBridge().loadNavigationPoint(context, s);
                context.navigateTo(navigationPoint);
            }
        });
        reportViewer.setModelAndKey(model, "elementTable");
    }

    @Override
    public @NotNull Data getTitle() {
        Object nameObject = model.get("name");
        // A Data name is used as is, a missing name becomes Text.NIL, and anything else is wrapped
        // through its toString().
        if (nameObject instanceof Data) return (Data) nameObject;
        if (nameObject == null) return Text.NIL;
        return Text.valueOf(nameObject.toString());
    }

    public @Nullable HelpID getHelpID() {

        // tree data node:
        TreeDataNode model = this.model == null ? null : (TreeDataNode) ((MyModel)this.model).getCurrentExplorerNode();
        if (model == null) {
            return null;
        } else {
            return model.getParent() != null ? HelpID.create("GroupElements") : null;
        }
    }

    @Override
    public void setUsableComponents(boolean usable) {
        summaryPanel.setUsable(usable);
    }

    public Class getDPSectionModelClass() {
        return MyModel.class;
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        // Built fresh on every call; the task component gets a supplier, so it reads whichever
        // model is current when it asks.
        return new DetailPanelTitleComponent[]{
                new TaskableDetailPanelTitleComponent(context, () -> model),
                new ChangeEventDetailPanelTitleComponent(context)
        };
    }

    private void layoutComponents() {
        // summary panel:
        summaryPanel.add(0, 0, headlineLabel);
        summaryPanel.add(0, 1, reportViewer, FormPanel.BOTH_FILL);
        summaryPanel.addColToFillIfSpaceAvailable(reportViewer);
        // this section:
        VerticalFormFlowLayout.createForDetailPanel(this).addRow(summaryPanel);
    }

    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    public static class MyModel extends DefaultDPSectionModel {

        @Override
        public DPSectionModel.DPSectionMode getDPSectionMode() {
            // Fixes the section to read access, so the folder contents are shown but not edited
            // here.
            return DPSectionModel.DPSectionMode.READ_ACCESS;
        }
    }

}
