/*
 * Extends the tree-section toolbar of a task explorer with extra controls. These are a
 * column-visibility popup, a task-state filter button whose text summarizes the chosen states,
 * folder/due-date sort toggles, and hyperlinks that scroll to today's column or to the selected
 * task's start. The toolbar reads and writes the sort type and task states in the section's
 * AppFrameViewConfig. It reacts to "taskViewConfig" property changes, to explorer selection
 * changes and to view-model changes. The property and tree-model listeners are attached in
 * activate and removed in deactivate, and update swaps the column manager between those two calls.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.application.viewconfig.TaskViewConfig;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNAction;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNToggleButton;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.table.LNTableCellSelectionPosition;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
import com.calnolio.sarah.client.tree.TreeSectionToolBar;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

public class TaskSectionToolbar extends TreeSectionToolBar
{
    /**
     * The button text is not fixed. activate and the property listener set it from
     * buildTaskStateLabel.
     */
    private final LNButton filterButton = LNButton.createToolbarButton(new FilterAction());
    private final LNToggleButton structureToggle = 
        LNToggleButton.createToolbarToggleButton(UIText.DE("nach Ordnerstruktur"), Symbol.NIL, Text.NIL);
    private final LNToggleButton dueDateToggle = 
        LNToggleButton.createToolbarToggleButton(UIText.DE("nach F\u00e4lligkeit"), Symbol.NIL, Text.NIL);
    /**
     * Not final, because update replaces it. The Today, task-start and show-columns actions read
     * this field when they run, so they use the current manager.
     */
    private TaskColumnManager columnManager;
    private DefaultExplorerDetailSection section;
    private final TaskStartAction startAction;
    private final LNHyperlink startLink;
    
    /**
     * One listener is registered twice: on the view config for "taskViewConfig" and on the
     * explorer for SELECTED_NODE. The property name decides which branch runs.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent e)
        {
            // Any change to the task view config refreshes the filter label and re-selects the
            // toggles from the stored sort type.
            if (Util.equals("taskViewConfig", e.getPropertyName()))
            {
                filterButton.setText(buildTaskStateLabel());
                syncSortToggles();
            }
            else if (Util.equals(Explorer.SELECTED_NODE, e.getPropertyName()))
            {
                // The start link is usable only while the selected node is a TaskTreeDataNode with
                // a non-NIL maturity range, as TaskStartAction.isEnabled decides.
                startLink.setUsable(startAction.isEnabled());
            }
        }
    };
    
    /**
     * Recomputes the start link's usability on every change to the explorer's view model, not only
     * when the selection changes.
     */
    private final LNTreeTableModelListener treeModelListener = new LNTreeTableModelListener()
    {
        @Override
        public void modelChanged(LNTreeTableModelEvent event)
        {
            startLink.setUsable(startAction.isEnabled());
        }
    };
    
    /**
     * Clicking either toggle forces that toggle to be selected, so clicking the already selected
     * one cannot deselect it. The sort type is then stored in the view config. The other toggle is
     * only cleared by syncSortToggles.
     */
    private ActionListener sortActionListener = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // sort type 1 = folder structure, 0 = due date
            byte sortType = 1;
            
            // Any source other than dueDateToggle is treated as structureToggle.
            if (e.getSource() == dueDateToggle)
            {
                sortType = 0;
                dueDateToggle.setSelected(true);
            }
            else
            {
                structureToggle.setSelected(true);
            }
            section.getExplorerContext().getAppFrameViewConfig().setTaskViewConfigSortType(sortType);
        }
    };

    TaskSectionToolbar(DefaultExplorerDetailSection section,
                            Class<? extends DataModelGenerator> dataModelGeneratorClass,
                            ObjectDataModelGeneratorParameter dataModelKey,
                            TaskExplorerViewModel model,
                            TaskColumnManager columnManager)
    {
        // The search provider is created for the same section, so its filters edit the same view
        // config that this toolbar reads.
        super(section, dataModelGeneratorClass, dataModelKey, new TaskSectionSearchProvider(section));
        this.section = section;
        this.columnManager = columnManager;
        
        // add "show columns" action to standard toolbar
        int buttonCount = getToolBarGroup(section.getExplorer()).getComponents().length;
        // Inserts the columns action two places before the end of the standard group. For example,
        // with 6 existing components it goes to index 4, so the last two standard buttons stay
        // after it.
        getToolBarGroup(section.getExplorer()).add(new ShowColumnsAction(), buttonCount - 2);
        
        // initialize sort toggles
        InnerFormPanel toggleGroup = new InnerFormPanel();
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForToolBarButtons(toggleGroup);
        layout.addColumn(structureToggle);
        layout.addColumn(dueDateToggle);
        // TaskProjectGenerator passes view type 0. The per-user generators pass 1 or 2, so their
        // toolbars get no sort toggles.
        boolean showToggles = 0 == model.getViewType();
        
        ToolBarGroup toolbarGroup = new ToolBarGroup("filterViewModeGroup");
        // only add toggles to the toolbar in the project view
        if (showToggles)
        {
            toolbarGroup.add(toggleGroup);
            toolbarGroup.addSeparator();
        }
        filterButton.setToolTipText(UIText.DE("Filter definieren"));
        toolbarGroup.add(filterButton);
        toolbarGroup.addSeparator();
        toolbarGroup.add(new TodayAction().createHyperLink());
        // Kept in a field because the listeners call its isEnabled to set whether startLink is
        // usable.
        startAction = new TaskStartAction();
        startLink = startAction.createHyperLink();
        toolbarGroup.add(startLink);
        
        addGroup(toolbarGroup);
    }

    /**
     * Forces a reinitialization of the tree section toolbar.
     * 
     * @param columnManager the column manager to use for the reinitialization
     */
    public void update(TaskColumnManager columnManager)
    {
        // deactivate removes the listeners before the manager is replaced. activate then adds them
        // again and refreshes the label and toggles.
        deactivate();
        this.columnManager = columnManager;
        activate();
    }

    @Override
    public void activate()
    {
        super.activate();
        // The label and toggles are set from the current config before the listeners are added, so
        // the toolbar shows the state at activation time.
        filterButton.setText(buildTaskStateLabel());
        syncSortToggles();
        
        section.getExplorerContext().getAppFrameViewConfig().getPropertyChangeFacade().
            addPropertyChangeListener("taskViewConfig", propertyListener);
        
        section.getExplorer().getPropertyChangeFacade().
            addPropertyChangeListener(Explorer.SELECTED_NODE, propertyListener);
        
        // Registered on whichever view model the explorer holds at activation. deactivate removes
        // it from the view model the explorer holds then.
        section.getExplorer().getViewModel().addTreeTableModelListener(treeModelListener);
        
        dueDateToggle.addActionListener(sortActionListener);
        structureToggle.addActionListener(sortActionListener);
    }
    
    @Override
    public void deactivate()
    {
        super.deactivate();
        section.getExplorerContext().getAppFrameViewConfig().getPropertyChangeFacade().
            removePropertyChangeListener("taskViewConfig", propertyListener);
        
        section.getExplorer().getPropertyChangeFacade().
            removePropertyChangeListener(Explorer.SELECTED_NODE, propertyListener);
        
        section.getExplorer().getViewModel().removeTreeTableModelListener(treeModelListener);
    }
    
    private void syncSortToggles()
    {
        // Sort type 1 selects the structure toggle and 0 the due-date toggle. Any other value
        // leaves both toggles unselected.
        structureToggle.setSelected(getTaskViewConfig().getSortType() == 1);
        dueDateToggle.setSelected(getTaskViewConfig().getSortType() == 0);
    }
    
    private void applyTaskStates(List<Byte> taskStates)
    {
        AppFrameViewConfig viewConfig = 
            section.getExplorerContext().getAppFrameViewConfig();
        // A null or empty selection is ignored, so the dialog cannot store an empty state list
        // through this method.
        if (taskStates != null && !taskStates.isEmpty())
        {
            viewConfig.setTaskViewConfigTaskStates(taskStates);
        }
    }
    
    private TaskViewConfig getTaskViewConfig()
    {
        return section.getExplorerContext().getAppFrameViewConfig().getTaskViewConfig();
    }

    /**
     * Opens TaskStateFilterDialog with the current state list and, unless the dialog is cancelled,
     * stores its "selectedStates" result.
     */
    private class FilterAction extends LNAction
    {
        FilterAction()
        {
            super(Symbol.FILTER_24);
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // show dialog to choose which task states should be displayed
            ResultMap resultMap = TaskStateFilterDialog.showDialog(
                                                section.getUIContext(), 
                                                getTaskViewConfig().getTaskStateList());
            
            if (!resultMap.wasDialogCanceled())
            {
                // The result entry is cast to List<Byte> without a check. applyTaskStates handles
                // a null value.
                applyTaskStates((List<Byte>) resultMap.get("selectedStates"));
            }
        }
    }
    
    @NotNull
    private Data buildTaskStateLabel()
    {
        List<Byte> taskStates = getTaskViewConfig().getTaskStateList();
        // Returns Text.NIL for a null or empty list, so the button then shows no text.
        if (taskStates == null || taskStates.isEmpty())
        {
            return Text.NIL;
        }
        
        // Only the sizes are compared, so any list as long as the set of known states is labelled
        // "[alle]".
        if (TaskStateManager.getAllTaskStates().size() == taskStates.size())
        {
            // if all task states are selected...
            return UIText.textGlobal("[%1]").param("%1", UIText.DE("alle")).build();
        }
        else
        {
            // ... otherwise create from list of task state names
            final UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
            builder.append("[");
            // For states A and B, the loop appends "[", then A, then " + ". The final step appends
            // B and "]", giving "[A + B]". A single state skips the loop and gives "[A]".
            for (int i = 0; i < taskStates.size() - 1; i++)
            {
                builder.append(new TaskState(taskStates.get(i)).getStateName());
                builder.append(" + ");
            }
            builder.append(new TaskState(taskStates.get(taskStates.size() - 1)).getStateName());
            builder.append("]");
            return builder.toUITextBlock();
        }
    }
    
    /**
     * Scrolls to today's column on the selected row, or on the root row when the current node is
     * not a FormatableNode, and centres the cell.
     */
    private class TodayAction extends ClientUserAction
    {
        TodayAction()
        {
            super(section.getUIContext(), UIText.DE("Heute anzeigen"));
        }
        
        @Override
        protected void doExecute(ActionEvent e)
        {
            Object selectedNode = section.getExplorer().getCurrentExplorerNode();
             
            if (!(selectedNode instanceof FormatableNode))
            {
                // if no node is selected, scroll to root node instead
                selectedNode = section.getExplorer().getViewModel().getRoot();
            }
            
            
            TreePath treePath = section.getExplorer().getTreePath(selectedNode);
            
            // The column is looked up when the action runs, so after update it comes from the new
            // column manager.
            section.getExplorer().setCurrentExplorerNode(
                    treePath, columnManager.getColumnOfToday(), LNTableCellSelectionPosition.CENTER);
        }
    }
    
    /**
     * doExecute casts the selected node to TaskTreeDataNode and reads its maturity range.
     * isEnabled checks exactly that precondition: the node must be a TaskTreeDataNode with a
     * non-NIL range.
     */
    private class TaskStartAction extends ClientUserAction
    {
        TaskStartAction()
        {
            super(section.getUIContext(), UIText.DE("Aufgabenbeginn anzeigen"));
        }
        
        @Override
        protected void doExecute(ActionEvent e)
        {
            TaskTreeDataNode taskTreeDataNode = 
                    (TaskTreeDataNode) section.getExplorer().getCurrentExplorerNode();
                
                // jump to the column of the start of the task's maturity range
                TreePath treePath = section.getExplorer().getTreePath(taskTreeDataNode);
                
                assert taskTreeDataNode != null;
                // The target column is the day-range column that contains the start of the task's
                // maturity range.
                section.getExplorer().setCurrentExplorerNode(
                        treePath, 
                        columnManager.getColumn(TaskColumnManager.COLUMN_TYPE_DAY_RANGE, taskTreeDataNode.getMaturityDayRange().getStart()), 
                        LNTableCellSelectionPosition.CENTER);
        }

        @Override
        public boolean isEnabled()
        {
            Object selectedNode = section.getExplorer().getCurrentExplorerNode();
            if (selectedNode instanceof TaskTreeDataNode)
            {
                TaskTreeDataNode taskTreeDataNode = (TaskTreeDataNode) selectedNode;
                // A task with a NIL maturity range has no start column to jump to, so the action
                // reports itself disabled.
                return !taskTreeDataNode.getMaturityDayRange().isNIL();
            }
            return false;
        }
    }
    
    /**
     * Shows a popup under the toolbar button. It holds a bold header, a separator and the
     * column-visibility entries that TaskTreeSectionPopupController builds for the current column
     * manager.
     */
    private class ShowColumnsAction extends ClientUserAction
    {
        private ShowColumnsAction()
        {
            super(section.getExplorerContext(), Text.NIL, Symbol.CONFIG_24);
            setTooltip(UIText.DE("Spalten einblenden"));
        }
        
        @Override
        protected void doExecute(ActionEvent e)
        {
            // The event source must be the clicked button as a Container. The popup is anchored at
            // x 0 and at the button's height, which places it directly below the button.
            Container buttonContainer = (Container) e.getSource();

            UserActionList popupList = new UserActionList();

            // %1 appears twice in the template, so the header reads "--- Spalten einblenden ---".
            // The false argument and the bold font mark it as a plain heading.
            popupList.addLabel(UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("Spalten einblenden")).build(),
                               false,
                               LookAndFeel.FONT_STANDARD_BOLD);

            // add separator for visual distinction
            popupList.addSeparator();

            TaskTreeSectionPopupController.addColumnVisibilityActions(popupList, section.getExplorerContext(), columnManager);

            PopupManager.showPopup(popupList, buttonContainer, 0, buttonContainer.getHeight(), false);
        }
    }
}
