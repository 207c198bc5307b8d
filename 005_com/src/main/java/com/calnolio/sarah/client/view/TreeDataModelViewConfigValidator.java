/*
 * Checks a stored tree path against the current tree data model. The value, given as an array of
 * views or as a list, is searched from the model's root. It is replaced by the found node's path
 * to the root, or by null when there is no such node. The constructor registers the validator as a
 * listener on the model, and kill removes it again. The class stays abstract, so subclasses supply
 * the listener callback.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.KillableViewConfigValidator;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeDataModelViewConfigValidator implements KillableViewConfigValidator, DataModelListener {

    protected TreeDataModel model;

    public TreeDataModelViewConfigValidator(TreeDataModel model) {
        this.model = model;
        DataModelAccess.addDataModelListener(model, this);
    }

    public Object validate(String key, Object value) {
        // A missing value stays null, and no search is made.
        if (value == null) {
            return null;
        }
        List data;
        if (value instanceof IdentifiableView[]) {
            data = TreeDataModel.convert((IdentifiableView[]) value);
        } else {
            // Any value that is not an array is taken as a List and copied; other types fail here
            // with a ClassCastException.
            data = new ArrayList((List) value);
        }
        TreeDataNode node = model.getRoot().searchForNode(data);
        if (node != null) {
            return node.getPathToRoot();
        }
        return null;
    }

    public Object transformToPersistent(String key, Object value) {
        // Only the array form is accepted for storing; a List value would fail this cast.
        return TreeDataModel.convert((IdentifiableView[]) value);
    }

    public void kill() {
        DataModelAccess.removeDataModelListener(model, this);
    }
}
