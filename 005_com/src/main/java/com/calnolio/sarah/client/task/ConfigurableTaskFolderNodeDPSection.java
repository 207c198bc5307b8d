/*
 * Shows a read-only detail section for a folder node of the task explorer, listing the folder's
 * children in a table whose entries link to them. MyModel.loadData gives each child a string key,
 * stores the node under that key and writes the key into the table row. The viewer is bound to the
 * model value "elementTable". A click on a link passes the key to the hyperlink handler, which
 * looks up the node in the model, widens the view's task state filter if the user agrees, and
 * selects that node in the explorer.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.context.EDSContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.report.ColumnValue;
import com.calnolio.lisa.report.ColumnValueHandler;
import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section for folders in the configurable task explorer.
 * 
 */
public class ConfigurableTaskFolderNodeDPSection extends NonScrollingDPSection {

    private FormPanel summaryPanel = new FormPanel((Data) UIText.DE("Zusammenfassung"), true);
    private LNLabel childrenLabel = LNLabel
            .createCaption((Data) UIText.DE("Folgende Elemente sind diesem Ordner untergeordnet:"));
    /**
     * Renders the table that MyModel stores under "elementTable" and reports link clicks to the
     * handler set in initDPSection.
     */
    private SimpleTableReportViewer elementTableViewer = new SimpleTableReportViewer();

    public ConfigurableTaskFolderNodeDPSection() {
        layoutComponents();
    }

    @Override
    public void initDPSection() {
        elementTableViewer.setHyperlinkHandler(new HyperlinkHandler() {
            @Override
            public void handleHyperlink(String targetID) {
                // The targetID is a key created in MyModel.loadData, so it resolves to the child
                // node registered under it.
                TaskTreeDataNode taskNode = ((MyModel) model).getTaskTreeDataNode(targetID);
                AppFrameViewConfig config = LNSwingUtilities
                        .getUiContainerAncestor(ConfigurableTaskFolderNodeDPSection.this)
                        .getAppFrameViewConfig();
                // If the task's state is not in the view config's state list, the user is asked
                // whether to adjust the filter; answering no ends the handler without navigating.
                if (!config.getTaskViewConfig().getTaskStateList()
                        .contains(taskNode.getTaskState().byteValue())) {
                    if (!LNOptionPane.showYesNoDialog(
                            ConfigurableTaskFolderNodeDPSection.this,
                            (Data) UIText.DE("Filterbedingungen anpassen"), (Data) UIText
                                    .DE("M\u00f6chten Sie die Filterbedingungen anpassen und zu der Aufgabe springen?"))) {
                        return;
                    }
                    // Replaces the state list with all task states, so the filter then admits the
                    // target task's state too.
                    config.setTaskViewConfigTaskStates(TaskStateManager.getAllTaskStates());
                }
                Explorer explorer = ((EDSContext) context).getDefaultExplorerDetailSection()
                        .getExplorer();
                TreePath path = explorer.getTreePath(taskNode);
                // When the explorer has no tree path for the node, the click has no visible
                // effect.
                if (path != null) {
                    explorer.requestFocus();
                    explorer.setCurrentExplorerNode(path, 0);
                }
            }
        });
        // Binds the viewer to the value that loadData sets under this same key.
        elementTableViewer.setModelAndKey(model, "elementTable");
    }

    @Override
    public Data getTitle() {
        // The title is the text form of the current explorer node.
        return (Data) Text.valueOf(context.getCurrentExplorerNode().toString());
    }

    public @Nullable HelpID getHelpID() {
        return HelpID.create("TaskProjectFolderDPSection");
    }

    @Override
    public void setUsableComponents(boolean usable) {
        summaryPanel.setUsable(usable);
    }

    public Class getDPSectionModelClass() {
        return MyModel.class;
    }

    private void layoutComponents() {
        childrenLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        summaryPanel.add(0, 0, childrenLabel);

        summaryPanel.add(0, 1, elementTableViewer, FormPanel.BOTH_FILL);
        // Letting the table's column fill makes the table take up extra width.
        summaryPanel.addColToFillIfSpaceAvailable(elementTableViewer);

        VerticalFormFlowLayout.createForDetailPanel(this).addRow(summaryPanel);
    }

    /**
     * Read-only model: commit reports false, abort and lock do nothing, and the mode is
     * READ_ACCESS.
     */
    public static class MyModel extends AbstractDPSectionModel {

        /**
         * Maps the link keys written into the table back to child nodes; because put is used, a
         * later child with an equal key replaces the earlier entry.
         */
        private Map<String, TreeDataNode> nodesByKey = new HashMap<String, TreeDataNode>();

        protected void doAbortChanges() {
        }

        protected boolean doCommitChanges() {
            return false;
        }

        @Override
        public void loadData() throws LoadDataException {
            ColumnValueHandler columnValueHandler = new ColumnValueHandler();

            // Reads the children of whichever explorer node is current at load time; the folder
            // itself gets no row.
            TreeDataNode node = (TreeDataNode) context.getCurrentExplorerNode();
            for (Iterator<TreeDataNode> it = node.getChildren().iterator(); it.hasNext();) {
                TreeDataNode childNode = it.next();

                // create unique key for node and register it
                String key;
                // Milestone nodes append their milestone ID to the object ID, so milestones of one
                // object get distinct keys. For example, object ID 12 with milestone ID 3 gives
                // "12_3".
                if ((Object) childNode instanceof TaskTreeDataNode.TaskMilestoneTreeDataNode) {
                    key = "" + childNode.getObjectID() + "_"
                            + ((TaskTreeDataNode.TaskMilestoneTreeDataNode) (Object) childNode).getID();
                } else {
                    key = "" + childNode.getObjectID();
                }
                nodesByKey.put(key, childNode);

                // add child (node) column values
                ColumnValue value = new ColumnValue((byte) 1,
                        (Data) UIText.DE("Name"), childNode.getName(), childNode.getSymbol(), key);

                // Each child adds one value in column 1, named Name, with its name, its symbol and
                // its key, which the viewer reports back as the link target.
                columnValueHandler.addColumnValues(new ColumnValue[]{value});
            }

            // create and fill table report
            SimpleTableReport table = new SimpleTableReport();
            // A sum row is appended once all child rows have been filled in.
            columnValueHandler.fill(table, true);
            table.addSumRow();

            set("elementTable", table);
        }

        /**
         * An unknown key yields null.
         */
        public TaskTreeDataNode getTaskTreeDataNode(String targetID) {
            return (TaskTreeDataNode) nodesByKey.get(targetID);
        }

        public void activate() {
            // empty
        }

        public void deactivate() {
            // empty
        }

        @Override
        public void lockPanelData() throws LockingException {
            // empty
        }

        @Override
        public DPSectionModel.DPSectionMode getDPSectionMode() {
            return DPSectionModel.DPSectionMode.READ_ACCESS;
        }
    }
}
