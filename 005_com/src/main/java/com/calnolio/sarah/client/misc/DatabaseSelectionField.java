/*
 * A tree selection field whose popup lists the databases from the DatabasesDataModelGenerator data
 * model. A built-in check accepts only nodes whose "defaultUserObject" is a ModelKey, or a null
 * selection. An optional external Validator may then reject an accepted selection further.
 * toTreePath maps an object back to a popup path, matching either the node itself or its display
 * string.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModelIterator;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.DatabasesDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.HashSet;
import java.util.Iterator;

import ln.base_data.i18n.UIText;
import ln.imdb.string.ModelKey;

public class DatabaseSelectionField extends TreeSelectionField {

  public static interface Validator {
    /**
     * Check if <c>selectedObject</c> is a valid selection
     * 
     * @param selectedObject the selected object
     * @throws SelectionException thrown if selected element is invalid
     */
    void checkSelection(Object selectedObject) throws SelectionException;
  }

  /**
   * May be null; then only the built-in database check applies.
   */
  private Validator validator;
  private TreeViewModel treeViewModel;

  public DatabaseSelectionField(Validator validator) {
    // Must run first: it creates treeViewModel, which the next line hands to the selection model
    // and which would otherwise still be null.
    initialize(validator);
    setTreeSelectionFieldModel(new DatabaseSelectionFieldModel(treeViewModel, new NodeFormatModel(), null));
  }

  private void initialize(Validator validator) {
    this.treeViewModel = createTreeViewModel();
    this.validator = validator;
    // The popup size is kept in the user view config under the key "selectionFieldPopupSizeUsers".
    setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeUsers",
        getUIScaleContext()));
  }

  private TreeViewModel createTreeViewModel() {
    TreeDataModel treeDataModel = DataModelAccess.get(DatabasesDataModelGenerator.class);
    return new TreeViewModel(treeDataModel);
  }

  private class DatabaseSelectionFieldModel extends DefaultTreeSelectionFieldModel {

    public DatabaseSelectionFieldModel(LNTreeTableModel treeTableModel, LNTreeTableFormatModel treeTableFormatModel,
        LNTreeTableControlModel treeTableControlModel) {
      super(treeTableModel, treeTableFormatModel, treeTableControlModel, true);
      setSelectionValidator(l -> {
          TreeDataNode node = (TreeDataNode) toObject(l);
          // A null node also counts as acceptable and goes on to the external validator, so an
          // empty selection passes unless that validator rejects it.
          if(node==null || node.getUserObject("defaultUserObject") instanceof ModelKey) {
            if(DatabaseSelectionField.this.validator != null)
              DatabaseSelectionField.this.validator.checkSelection(toObject(l));
          }
          else
            throw new SelectionException(UIText.DE("Bitte wählen Sie eine Datenbank!"));
        });
    }

    @Override
    public TreeSelectionFieldTreePath toTreePath(Object object) {
      if (object != null) {
        Iterator<TreeSelectionFieldTreePath> iterator = new TreeSelectionFieldModelIterator(false, this,
            0, true, new HashSet<TreeSelectionFieldTreePath>());
        while (iterator.hasNext()) {
          TreeSelectionFieldTreePath treePath = iterator.next();
          // && binds tighter than ||, so a path matches if the object is a TreeDataNode equal to
          // its last component, or if the two toString values are equal. For example, the string
          // "Sales" matches a node that displays as "Sales".
          if (object instanceof TreeDataNode
              && treePath.getTreePath().getLastPathComponent().equals(object)
                  || treePath.getTreePath().getLastPathComponent().toString().equals(object.toString()))
            return treePath;
        }
      }
      // no exact match
      return TreeSelectionFieldTreePath.EMPTY;
    }
  }

}
