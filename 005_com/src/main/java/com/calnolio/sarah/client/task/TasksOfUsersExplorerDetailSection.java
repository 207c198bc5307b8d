/*
 * Explorer detail section that shows the task tree of one user, who is picked from the owner's
 * user list in a header combo box. For each user id it builds a bundle of explorer model, sorted
 * model, format model, popup controller and column manager, and caches it in viewsByUser.
 * Switching users swaps the explorer models and the toolbar column manager to the bundle of the
 * selected user. Changes of the selected user are followed only while the section is selected, and
 * any change of the owner's user list empties the cache so bundles are rebuilt on demand.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerHeaderPanel;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.DefaultExplorerDetailSectionNameSupport;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.TaskDayMarkerDelegatingDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TasksOfUsersListDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.UserIndividualTasksModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.ListDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.task.TaskDayMarkerDataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.task.TaskUserIndividualDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_util.Util;

public class TasksOfUsersExplorerDetailSection extends DefaultExplorerDetailSection {

    /**
     * Created on the first showViews call and afterwards only updated with the column manager of
     * the shown bundle.
     */
    private TaskSectionToolbar toolbar;
    private long ownerId;
    /**
     * The bundle currently set on the explorer; only showViews assigns it.
     */
    private UserTaskViews currentViews = null;

    /**
     * Keyed by user id. modelListener clears it, so entries last only until the user list changes.
     */
    private final Map<Long, UserTaskViews> viewsByUser = new HashMap<Long, UserTaskViews>();

    /**
     * Header that holds the user selection field. It passes activate and deactivate straight
     * through, and the field adds and removes its listeners there.
     */
    private static class TasksOfUsersHeaderPanel extends AbstractExplorerHeaderPanel {
        private TasksOfUsersListSelectionField selectionField;

        public TasksOfUsersHeaderPanel(long ownerId, AppFrameViewConfig vc) {
            selectionField = new TasksOfUsersListSelectionField(vc, ownerId);
            initUI();
        }

        public void activate() {
            selectionField.activate();
        }

        public void deactivate() {
            selectionField.deactivate();
        }

        protected void addComponents(HorizontalFormFlowLayout layout) {
            layout.addColumn(selectionField);
        }

    }

    /**
     * Holder with no setters that ties together everything built for one user, so those parts can
     * be cached and swapped in as a unit.
     */
    private static class UserTaskViews {
        private TaskExplorerViewModel explorerModel;
        private SortedExplorerViewModel sortedModel;
        private TaskExplorerNodeFormatModel nodeFormatModel;
        private TaskTreeSectionPopupController popupController;
        private TaskColumnManager columnManager;

        public UserTaskViews(TaskExplorerViewModel explorerModel, SortedExplorerViewModel sortedModel,
                TaskExplorerNodeFormatModel nodeFormatModel, TaskTreeSectionPopupController popupController,
                TaskColumnManager columnManager) {
            super();
            this.explorerModel = explorerModel;
            this.sortedModel = sortedModel;
            this.nodeFormatModel = nodeFormatModel;
            this.popupController = popupController;
            this.columnManager = columnManager;
        }

        TaskExplorerViewModel getExplorerModel() {
            return explorerModel;
        }

        SortedExplorerViewModel getSortedModel() {
            return sortedModel;
        }

        TaskExplorerNodeFormatModel getNodeFormatModel() {
            return nodeFormatModel;
        }

        TaskTreeSectionPopupController getPopupController() {
            return popupController;
        }

        TaskColumnManager getColumnManager() {
            return columnManager;
        }
    }

    /**
     * Moves the section-selected state from the old explorer model to the new one and shows the
     * new bundle. Only a bundle that was already cached before this event gets
     * fireTreeTableTotalReset; a newly built one does not.
     */
    private PropertyChangeListener selectionListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            if ("selectedTasksOfUsersUsers".equals(evt.getPropertyName())) {
                // This must be checked before getOrCreateViews runs, because that call inserts the
                // bundle and would always make it present.
                boolean hasViews = findViews(getSelectedUserId()) != null;

                UserTaskViews newViews = getOrCreateViews();

                // If the same bundle comes back, for example the same user is selected again,
                // nothing is changed.
                if (Util.equals(newViews, currentViews))
                    return;

                currentViews.getExplorerModel().sectionDeselected();
                newViews.getExplorerModel().sectionSelected();

                showViews(newViews);

                if (hasViews) {
                    newViews.getExplorerModel().fireTreeTableTotalReset();
                }
            }
        }
    };

    /**
     * Drops all cached bundles. The bundle on screen stays shown and is only replaced on the next
     * user change.
     */
    private final DataModelListener modelListener = new DataModelListener() {
        @Override
        public void dataModelChanged(DataModelEvent e) {
            viewsByUser.clear();
        }
    };

    public TasksOfUsersExplorerDetailSection(SectionGeneratorConfig config, long ownerId, HelpID helpID,
            DefaultExplorerDetailSectionNameSupport nameSupport) {
        super(config, nameSupport, 1);

        setHelpID(helpID);

        getExplorer().setNavigationController(new TaskNodeNavigationController(this));

        this.ownerId = ownerId;

        // The owner's user list model is fetched only to listen to it. The header selection field
        // builds its combo box from the same generator and parameter.
        ListDataModel model = (ListDataModel) DataModelAccess.get(TasksOfUsersListDataModelGenerator.class,
                new ObjectDataModelGeneratorParameter(TasksOfUsersListDataModelGenerator.class, this.ownerId));

        DataModelAccess.addDataModelListener(model, modelListener);

        getExplorer().setExplorerHeaderPanel(
                new TasksOfUsersHeaderPanel(ownerId, getExplorerContext().getAppFrameViewConfig()));

        // Shows the bundle of the user stored in the view config when the section is constructed.
        showViews(getOrCreateViews());
    }

    /**
     * The user-change listener is added before the superclass selection runs, and deselected
     * removes it after the superclass deselection. The section therefore reacts to user changes
     * only while it is selected.
     */
    @Override
    public void selected() {

        ExplorerContext context = getExplorerContext();
        AppFrameViewConfig config = context.getAppFrameViewConfig();

        config.getPropertyChangeFacade().addPropertyChangeListener(
                "selectedTasksOfUsersUsers", selectionListener);

        super.selected();
    }

    @Override
    public void deselected() {
        super.deselected();

        ExplorerContext context = getExplorerContext();
        AppFrameViewConfig config = context.getAppFrameViewConfig();

        config.getPropertyChangeFacade().removePropertyChangeListener(
                "selectedTasksOfUsersUsers", selectionListener);

    }

    /**
     * Sets the three models on the explorer and creates the toolbar once or updates its column
     * manager. It then refreshes root visibility and installs the bundle's popup controller as the
     * interaction controller.
     */
    private void showViews(UserTaskViews newViews) {
        currentViews = newViews;

        getExplorer().setAllModels(newViews.getSortedModel(), newViews.getNodeFormatModel(), newViews.getExplorerModel());

        if (toolbar == null) {
            toolbar = new TaskSectionToolbar(this, null, null, newViews.getExplorerModel(), newViews.getColumnManager());
            setToolBar(toolbar);
        } else {
            toolbar.update(newViews.getColumnManager());
        }

        newViews.getExplorerModel().updateRootVisibility();

        newViews.getExplorerModel().setUserInteractionController(newViews.getPopupController());

    }

    /**
     * Returns the cached bundle of the selected user or builds a new one. Building fetches the
     * user's task tree model and adds the root id to the stored "expandedNodes" list when section
     * properties exist. It then creates the explorer, sorted and format models and the popup
     * controller, all sharing one column manager, and caches the bundle under the user id.
     */
    private UserTaskViews getOrCreateViews() {

        Long selectedUserId = getSelectedUserId();
        UserTaskViews result = findViews(selectedUserId);
        if (result != null)
            return result;

        TaskUserIndividualDataModelGeneratorParameter userParam = new TaskUserIndividualDataModelGeneratorParameter(
                UserIndividualTasksModelGenerator.class, selectedUserId, (byte) 1);

        TreeDataModel model = (TreeDataModel) DataModelAccess.get(UserIndividualTasksModelGenerator.class, userParam);

        ExplorerContext context = getExplorerContext();
        Map<Object, Object> sectionProperties = context.getAppFrameViewConfig().getSectionProperties(getKey());

        if (sectionProperties != null) {
            // The list taken from the section properties is changed in place. The root id is added
            // only when absent, so repeated builds add no duplicates.
            List<Long> expandedNodeIDs = (List<Long>) sectionProperties.get("expandedNodes");
            Long rootID = model.getRoot().getObjectID();
            if (!expandedNodeIDs.contains(rootID))
                expandedNodeIDs.add(rootID);
        }

        TaskColumnManager columnManager = new TaskColumnManager(getExplorerContext(), -1L);

        TaskDayMarkerDataModelGeneratorParameter markerParam = new TaskDayMarkerDataModelGeneratorParameter(
                TaskDayMarkerDelegatingDataModelGenerator.class, (byte) 3, -1L, selectedUserId);

        TaskExplorerViewModel explorerModel = new TaskExplorerViewModel(model, markerParam, context, getExplorer(), columnManager, selectedUserId);
        SortedExplorerViewModel sortedModel = new SortedExplorerViewModel(explorerModel);

        TaskExplorerNodeFormatModel formatModel = new TaskExplorerNodeFormatModel(columnManager, getExplorerContext());

        TaskTreeSectionPopupController userInteractionController = new TaskTreeSectionPopupController(
                explorerModel, getExplorerContext(), -1L, columnManager);

        result = new UserTaskViews(explorerModel, sortedModel, formatModel, userInteractionController, columnManager);
        viewsByUser.put(selectedUserId, result);
        return result;
    }

    /**
     * Returns null when no bundle is cached for the id.
     */
    private UserTaskViews findViews(Long userId) {
        if (!viewsByUser.containsKey(userId))
            return null;

        return viewsByUser.get(userId);
    }

    /**
     * Reads the selected user for this owner from the shared view config, where the header
     * selection field writes it.
     */
    private Long getSelectedUserId() {
        ExplorerContext context = getExplorerContext();
        AppFrameViewConfig config = context.getAppFrameViewConfig();
        return config.getSelectedTasksOfUsersUser(this.ownerId);
    }
}
