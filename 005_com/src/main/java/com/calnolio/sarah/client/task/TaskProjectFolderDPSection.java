/*
 * Shows a read-only detail section for a task project folder: a summary panel holding a caption
 * and a table bound to the model entry "elementTable". The constructor builds the layout, and
 * initDPSection later attaches the hyperlink handler and the model binding. Clicking a link
 * resolves a navigation point, looks up the target node in the project's task tree and navigates
 * to it. If the target is a task whose state the current task view filter does not include, the
 * user is first asked to widen the filter to all task states.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.application.viewconfig.TaskViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.datamodel.TaskProjectModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.TreeSectionClass;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

/**
 * Used to display basic information regarding project folders.
 */
public class TaskProjectFolderDPSection extends NonScrollingDPSection {
    private final FormPanel summaryPanel = new FormPanel(UIText.DE("Zusammenfassung"), true);
    private final LNLabel captionLabel = LNLabel.createCaption(
            UIText.DE("Folgende Elemente sind diesem Ordner untergeordnet:"));
    private final SimpleTableReportViewer elementTable = new SimpleTableReportViewer();

    /**
     * Creates the DPSection and builds its layout.
     */
    public TaskProjectFolderDPSection() {
        buildLayout();
    }

    /**
     * Initializes the components of the DPSection.
     */
    @Override
    public void initDPSection() {
        elementTable.setHyperlinkHandler(new HyperlinkHandler() {
            @Override
            public void handleHyperlink(String href) {
                // The href is turned into a navigation point through the access bridge; the cast
                // expects an object ID navigation point.
                ObjectIDNavigationPoint navi = (ObjectIDNavigationPoint) getAccessBridge().loadNavigationPoint(context,
                        href);
                TreeDataNode destinationNode = findNodeForPoint(navi);
                // Only task nodes are checked against the filter. Any other target, including a
                // null lookup result, goes straight to navigation.
                if (destinationNode instanceof TaskTreeDataNode) {
                    UIContainer container = LNSwingUtilities.getUiContainerAncestor(TaskProjectFolderDPSection.this);
                    TaskViewConfig viewConfig = container.getAppFrameViewConfig().getTaskViewConfig();
                    // The state is boxed as a Byte so that contains compares it by value against
                    // the filter's list of states.
                    Byte destinationState = ((TaskTreeDataNode) destinationNode).getTaskState().byteValue();
                    if (!viewConfig.getTaskStateList().contains(destinationState)) {
                        if (LNOptionPane.showYesNoDialog(TaskProjectFolderDPSection.this,
                                UIText.DE("Filterbedingungen anpassen"), UIText.DE(
                                "M\u00f6chten Sie die Filterbedingungen anpassen und zu der Aufgabe springen?"))) {
                            // Setting the filter to every task state ensures the target's state is
                            // among those shown.
                            container.getAppFrameViewConfig().setTaskViewConfigTaskStates(TaskStateManager.
                                    getAllTaskStates());
                        } else {
                            // Declining the dialog cancels the navigation entirely.
                            return;
                        }
                    }
                }
                context.navigateTo(navi);
            }
        });
        // Binds the table to the model's "elementTable" entry, from which the table takes its
        // content.
        elementTable.setModelAndKey(model, "elementTable");
    }

    /**
     * returns the title of the dp section which is the project name.
     *
     * @return name of the Project.
     */
    @Override
    public Data getTitle() {
        // A "name" value that is already Data is returned as is. A missing value becomes Text.NIL,
        // and anything else is wrapped as text of its toString result.
        Object titleObject = model.get("name");
        if (titleObject instanceof Data) {
            return (Data) titleObject;
        }
        return titleObject == null ? Text.NIL : Text.valueOf(titleObject.toString());
    }

    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("TaskProjectFolderDPSection");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUsableComponents(boolean b) {
        // Only the summary panel is toggled, since buildLayout places the caption and the table
        // inside it.
        summaryPanel.setUsable(b);
    }

    /**
     * @see com.calnolio.lisa.applicationframe.section.detailpanel.DPSection#getDPSectionModelClass()
     */
    public Class getDPSectionModelClass() {
        // The section's model is MyModel, which fixes this section to read access.
        return MyModel.class;
    }

    /**
     * Returns the components shown in the title of this section.
     */
    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(context) };
    }

    /**
     * The caption goes in row 0 and the table in row 1, filling both directions; the column fill
     * rule lets the table take spare width.
     */
    private void buildLayout() {
        captionLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        summaryPanel.add(0, 0, captionLabel);
        summaryPanel.add(0, 1, elementTable, FormPanel.BOTH_FILL);
        summaryPanel.addColToFillIfSpaceAvailable(elementTable);
        VerticalFormFlowLayout vff = VerticalFormFlowLayout.createForDetailPanel(this);
        vff.addRow(summaryPanel);
    }

    /**
     * Rebuilds the task project tree for the tree OID taken from the point's section key, then
     * searches it from the root. The search path is the OID path of the currently selected node
     * followed by the target's object ID. The selected explorer node must be a TreeDataNode for
     * the cast to succeed.
     */
    private TreeDataNode findNodeForPoint(ObjectIDNavigationPoint point) {
        ObjectDataModelGeneratorParameter param = new ObjectDataModelGeneratorParameter(TaskProjectModelGenerator.class,
                TreeSectionClass.getTreeOID(point.getSectionKey()));
        TreeDataModel treeDataModel = (TreeDataModel) DataModelAccess.get(TaskProjectModelGenerator.class, param);
        List<Long> nodePathOIDs = ((TreeDataNode) context.getCurrentExplorerNode()).getOIDPathToRoot();
        nodePathOIDs.add(point.getObjectID());
        return treeDataModel.getRoot().searchForNode(nodePathOIDs);
    }

    private static SarahAccessBridge getAccessBridge() {
        // doPrivileged runs the singleton lookup with this class's own permissions rather than
        // those of the calling code.
        return AccessController.doPrivileged(new PrivilegedAction<SarahAccessBridge>() {
            public SarahAccessBridge run() {
                return SarahAccessBridge.getInstance();
            }
        });
    }

    /**
     * Model class returned by getDPSectionModel Class; it always reports read access mode.
     */
    public static class MyModel extends DefaultDPSectionModel {
        @Override
        public DPSectionMode getDPSectionMode() {
            return DPSectionMode.READ_ACCESS;
        }
    }
}
