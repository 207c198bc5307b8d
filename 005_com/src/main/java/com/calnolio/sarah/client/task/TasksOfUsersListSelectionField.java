/*
 * Combo box that lists the users from an owner's user list data model and keeps its selection in
 * step with the user stored for that owner in the view config. While active it listens in both
 * directions: selection changes in its own model are written to the config, and config changes are
 * applied back to the combo box. When there is no valid selection the first user is picked, and -1
 * is stored when the list is empty. Tree nodes are drawn with an icon from their symbol and their
 * name.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.selection.DefaultSelectionModel;
import com.calnolio.lisa.selection.SelectionModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.ComboBoxViewModel;
import com.calnolio.sarah.shared.communication.datamodel.TasksOfUsersListDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.ListDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ln.base_data.IconService;

public class TasksOfUsersListSelectionField extends ListSelectionField {

    private AppFrameViewConfig viewConfig;
    private long ownerId;
    private UserComboBoxModel model;

    /**
     * Draws null as empty text, values that are not tree nodes through toString, and tree nodes
     * with the icon of their symbol and their name.
     */
    private ListCellRenderer renderer = new DefaultListCellRenderer() {

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            // The default renderer runs first to set colors and selection state, and then text and
            // icon are overridden.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value == null) {
                setText("");
            } else if (!(value instanceof TreeDataNode)) {
                setText(value.toString());
            } else {
                TreeDataNode data = (TreeDataNode) value;
                setIcon(IconService.get().createIcon(data.getSymbol()));
                setText(data.getName());
            }

            return this;
        }
    };

    /**
     * One listener serves both directions, told apart by property name.
     */
    private PropertyChangeListener selectionListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            if ("selectionChanged".equals(evt.getPropertyName())) {
                syncSelectionToConfig();
            }
            else if ("selectedTasksOfUsersUsers".equals(evt.getPropertyName())) {
                restoreSelection();
            }

        }
    };

    public TasksOfUsersListSelectionField(AppFrameViewConfig viewConfig, long ownerId) {
        super();

        this.viewConfig = viewConfig;
        this.ownerId = ownerId;

        setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController(
                "selectionFieldPopupSizeTasksOfUsers",
                getUIScaleContext()));

        setRenderer(renderer);

        ListDataModel model = (ListDataModel) DataModelAccess.get(TasksOfUsersListDataModelGenerator.class,
                new ObjectDataModelGeneratorParameter(TasksOfUsersListDataModelGenerator.class, ownerId));

        // The local data model is wrapped with a new selection model. This local shadows the model
        // field inside this constructor only.
        this.model = new UserComboBoxModel(model, new DefaultSelectionModel());

        setModel(this.model);

        // Brings the combo box and the config into agreement before the field is ever activated.
        refreshSelection();
    }

    /**
     * Adds both listeners and then refreshes, so changes made while the field was inactive are
     * picked up. Deactivate removes the same two listeners.
     */
    @Override
    public void activate() {
        super.activate();
        LNComboBoxModel m = (LNComboBoxModel) getModel();
        PropertyChangeFacade f = m.getPropertyChangeFacade();
        f.addPropertyChangeListener("selectionChanged", selectionListener);
        viewConfig.getPropertyChangeFacade().addPropertyChangeListener("selectedTasksOfUsersUsers", selectionListener);

        refreshSelection();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        LNComboBoxModel m = (LNComboBoxModel) getModel();
        PropertyChangeFacade f = m.getPropertyChangeFacade();
        f.removePropertyChangeListener("selectionChanged", selectionListener);
        viewConfig.getPropertyChangeFacade().removePropertyChangeListener("selectedTasksOfUsersUsers", selectionListener);
    }

    /**
     * Null is ignored, so this method never clears the current selection.
     */
    public void setSelectedItem(Object o) {
        if (o != null) {
            this.model.setSelectedItem(o);
        }
    }

    private class UserComboBoxModel extends ComboBoxViewModel {

        /**
         * A copy of the data model's rows that is rebuilt on each refresh. getSize and
         * getElementAt answer from this list, not from the data model.
         */
        private List<UserTreeDataNode> users = new ArrayList<>();

        private UserComboBoxModel(ListDataModel model, SelectionModel selectionModel) {
            super(model, selectionModel);
            refresh();
        }

        @Override
        protected void refresh() {
            users.clear();
            for (int i = 0; i < model.size(); i++) {
                UserTreeDataNode n = (UserTreeDataNode) model.get(i);
                users.add(n);
            }

            super.refresh();
        }

        @Override
        public int getSize() {
            return this.users.size();
        }

        /**
         * Selects index 0 through the outer combo box and does nothing on an empty list.
         */
        public void selectFirst() {
            if (!users.isEmpty()) {
                TasksOfUsersListSelectionField.this.setSelectedIndex(0);
            }
        }

        @Override
        public Object getElementAt(int index) {
            return this.users.get(index);
        }
    }

    /**
     * Only ids above zero count as a selection, so the -1 written for an empty list reads as none.
     */
    private boolean hasSelectedUser() {
        return viewConfig.getSelectedTasksOfUsersUser(ownerId) > 0;
    }

    /**
     * Copies config to combo box first and then combo box back to config, so a missing or outdated
     * stored id is replaced by the selection actually shown.
     */
    private void refreshSelection() {
        restoreSelection();
        syncSelectionToConfig();
    }

    private void syncSelectionToConfig() {

        IdentifiableView selection = (IdentifiableView) getSelectedItem();

        // A selected item that is no longer among the current users is discarded.
        if (!this.model.users.contains(selection))
            selection = null;

        // Falls back to the first user. With no users at all, -1 is stored.
        if (selection == null && !model.users.isEmpty()) {
            selection = (IdentifiableView) getItemAt(0);
            setSelectedItem(selection);
        }

        viewConfig.setSelectedTasksOfUsersUser(ownerId, selection == null ? -1L : selection.getObjectID());
    }

    private void restoreSelection() {

        // A stored id is turned back into a user object through the access bridge. Without a
        // stored id the first list entry is chosen.
        if (hasSelectedUser()) {
            setSelectedItem(getSarahAccess().getUser(viewConfig.getSelectedTasksOfUsersUser(ownerId)));
        } else {
            model.selectFirst();
        }
    }

    /**
     * Fetches the bridge instance inside doPrivileged, so the lookup runs with the permissions of
     * this code rather than of its callers.
     */
    private static SarahAccessBridge getSarahAccess() {
        return AccessController.doPrivileged(new PrivilegedAction<SarahAccessBridge>() {
            public SarahAccessBridge run() {
                return SarahAccessBridge.getInstance();
            }
        });
    }
}
