package com.calnolio.sarah.client.view;

import com.calnolio.lisa.selection.SelectionModel;
import com.calnolio.lisa.selection.SelectionModelListener;
import com.calnolio.lisa.widgets.combobox.AbstractLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.MutableLNComboBoxModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.ListDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines a view model for a combo box.
 */
public class ComboBoxViewModel extends AbstractLNComboBoxModel implements DataModelListener, MutableLNComboBoxModel {

    /**
     * The reference to the model which provides the items for
     * the combo box.
     */
    protected ListDataModel model = null;

    /**
     * The selection model used to save the combo box selection.
     */
    private SelectionModel selectionModel;

    /**
     * The name of the property fired if the selection of this combo box changes.
     */
    public static final String SELECTION_CHANGED = "selectionChanged";

    /**
     * The list of items shown by the combo box.
     */
    private final List items = new ArrayList();

    /**
     * Creates a new data model for a combo box.
     * @param model The model which is the base for the items shown by the combo box.
     * @param selectionModel The selection model to display the current selection.
     */
    public ComboBoxViewModel(ListDataModel model, SelectionModel selectionModel) {
        // model must be set before reloadItems, which reads it. setSelectionModel fires
        // SELECTION_CHANGED with null as the old value, since no model was set before.
        this.model = model;
        setSelectionModel(selectionModel);
        reloadItems();
    }

    /**
     * Defines the list of shown items.
     * @param items The list of shown items.
     * @throws UnsupportedOperationException Allways, as this combo box gets it's items from the provided model.
     */
    public void setItemList(List items) {
        // Items come only from the ListDataModel and cannot be replaced.
        throw new UnsupportedOperationException();
    }

    /**
     * Activates this data model.
     */
    public void activate() {
        // The listener is registered only while active, so the items are reloaded first; refresh
        // then fires a total change so views pick up the current items after activation.
        DataModelAccess.addDataModelListener(this.model, this);
        this.selectionModel.activate();
        reloadItems();
        refresh();
    }

    /**
     * Deactivates this data model.
     */
    public void deactivate() {
        DataModelAccess.removeDataModelListener(this.model, this);
        this.selectionModel.deactivate();
    }

    /**
     * Changes the selection model for the combo box.
     * @param selectionModel The new selection model for the combo box.
     */
    public void setSelectionModel(SelectionModel selectionModel) {
        // The listener is removed from the previous model so it no longer drives this combo box.
        // The event carries the old selection (null on the first call) and the new model's
        // selection.
        Object oldSelection = null;
        if (this.selectionModel != null) {
            oldSelection = this.selectionModel.getSelection();
            this.selectionModel.removeSelectionModelListener(selectionListener);
        }
        this.selectionModel = selectionModel;
        this.selectionModel.addSelectionModelListener(this.selectionListener);
        fireLNPropertyChange(SELECTION_CHANGED, oldSelection, this.selectionModel.getSelection());
    }

    /**
     * Called if the combo box model changes so the view can be updated.
     * @param dataModelEvent The event related to that change.
     */
    @Override
    public void dataModelChanged(DataModelEvent dataModelEvent) {
        reloadItems();
        refresh();
    }

    /**
     * Refreshes the items shown by the combo box.
     */
    protected void refresh() {
        fireTotalChange(this);
    }

    /**
     * The listener notifying this model if the selection changes.
     */
    private SelectionModelListener selectionListener = new SelectionModelListener() {
        public void selectionChanged(Object source, Object oldValue, Object newValue) {
            refresh();
            fireLNPropertyChange(SELECTION_CHANGED, oldValue, newValue);
        }
    };

    /**
     * Changes the selected item for this combo box.
     * @param objectToSelect The object which will be the new selected item.
     */
    @Override
    public void setSelectedItem(Object objectToSelect) {

        //only change value, if selection is not read-only
        if (isReadOnly()) {
            // Read-only mode ignores the request without notifying anyone.
            return;
        }
        this.selectionModel.setSelection(objectToSelect);
    }

    /**
     * Returns the currently selected object in the combo box.
     * @return the currently selected object.
     */
    @Override
    public Object getSelectedItem() {
        return this.selectionModel.getSelection();
    }

    /**
     * Returns the number of shown elements.
     * @return the number of shown elements.
     */
    @Override
    public int getSize() {
        return this.model.size();
    }

    /**
     * Returns the element at the given index.
     * @param index Index of the element to return.
     * @return The element at the given index.
     */
    @Override
    public Object getElementAt(int index) {
        return this.items.get(index);
    }

    /**
     * Reloads the shown items fresh from the provided data model.
     */
    private void reloadItems() {
        this.items.clear();
        // Copying keeps the sort from reordering the model's own list. A sorted model needs
        // mutually comparable elements, or Collections.sort throws ClassCastException.
        this.items.addAll(this.model.getList());
        if (this.model.isSorted()) {
            Collections.sort(this.items);
        }
    }
}
