/*
 * Section model behind the attribute detail panel. loadData records which dimension types were
 * assigned at load time, and getDPSectionMode grants write access only with the ModifyAttributes
 * permission. doCommitChanges saves only after validateInput and confirmDimensionRemoval both
 * succeed. Validation rejects blank keys, reserved keys, keys already used by another attribute in
 * the shared attribute tree, and a NIL name, showing an error dialog for the first failure it
 * finds. The removal check compares the load-time types with the current checkbox state and asks
 * before any assigned type is dropped.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionAssignmentContainer;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

public class AttributeDPSectionModel extends DefaultDPSectionModel
{
   /**
    * Baseline for confirmDimensionRemoval. It is replaced on each loadData and stays unchanged
    * while the user edits the checkboxes.
    */
   private List<AttributableDimensionType> assignedTypes = new ArrayList<>();

   @Override
   public void loadData() throws LoadDataException
   {
      super.loadData();
      // This must follow super.loadData so that "assignedDimensions" already holds the freshly
      // loaded list.
      this.assignedTypes = AttributableDimensionAssignmentContainer.extractAttributableDimensionTypesFromContainer((List) this.getValue("assignedDimensions"));
   }

   @Override
   public DPSectionModel.DPSectionMode getDPSectionMode()
   {
      // editing requires the permission to modify attributes
      if (com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.AttributePermissions.ModifyAttributes))
      {
         return DPSectionModel.DPSectionMode.WRITE_ACCESS;
      }
      else
      {
         return DPSectionModel.DPSectionMode.READ_ACCESS;
      }
   }

   @Override
   protected boolean doCommitChanges()
   {
      // The && short-circuits, so the removal dialog appears only after validation passes. Either
      // check returning false leaves the changes uncommitted.
      if (this.validateInput() && this.confirmDimensionRemoval())
      {
         return super.doCommitChanges();
      }

      return false;
   }

   private boolean validateInput()
   {
      String key = (String) this.get("key");
      NameData name = (NameData) this.get("name");

      UIText saveAttributeKey = UIText.DE("Attribut speichern");

      // The blank check comes first because the later equals and startsWith calls need a non-null
      // key. A key of only spaces counts as blank.
      if (null == key || key.trim().length() == 0)
      {
         LNOptionPane.showErrorMessage(
                 context.getXWindow(),
                 saveAttributeKey,
                 UIText.DE("Bitte geben Sie einen Schlüssel ein!")
         );
         return false;
      }

      // Reservierte Schlüssel prüfen
      if (key.equals("name"))
      {
         LNOptionPane.showErrorMessage(
                 context.getXWindow(),
                 saveAttributeKey,
                 UIText.textDE("Der Schlüssel '%1' ist reserviert, bitte geben Sie einen anderen Schlüssel ein!")
                    .param("%1", Text.valueOf("name"))
                    .build()
         );
         return false;
      }

      if (key.startsWith("uilocale_"))
      {
         LNOptionPane.showErrorMessage(
                 context.getXWindow(),
                 saveAttributeKey,
                 UIText.textDE("Alle Schlüssel, die mit '%1' beginnen sind reserviert, bitte geben Sie einen anderen Schlüssel ein!")
                    .param("%1", Text.valueOf("uilocale_"))
                    .build()
         );
         return false;
      }

      if (isKeyInUse(key))
      {
         LNOptionPane.showErrorMessage(
                 context.getXWindow(),
                 saveAttributeKey,
                 UIText.DE("Bitte geben Sie einen Schlüssel ein, der noch nicht verwendet wird!")
         );
         return false;
      }

      // Prüfe Name
      if (name.isNIL())
      {
         LNOptionPane.showErrorMessage(
                 context.getXWindow(),
                 saveAttributeKey,
                 UIText.DE("Bitte geben Sie einen Namen ein!")
         );
         return false;
      }

      return true;
   }

   /**
    * Prüft, ob der Schlüsselwert in einem Attributschlüssel verwendet wird!
    *
    * @param key Schlüsselwert, der auf Verwendung geprüft werden soll!
    * @return true, wenn der Schlüssel bereits verwendet wird!
    */
   private boolean isKeyInUse(String key)
   {
      // The whole shared attribute tree is searched from its root on every commit attempt.
      TreeDataNode attributeRoot = DataModelAccess.get(AttributeDataModelGenerator.class).getAttributeTreeDataModel().getRoot();
      return isKeyUsedInNode(attributeRoot, key);
   }

   /**
    * Rekursive Methode zum prüfen, ob ein Key in einem Knoten verwendet wird.
    *
    * @param node Knoten der geprüft werden soll.
    * @param key Schlüsselwert, der auf Verwendung geprüft werden soll!
    * @return true, wenn der Schlüssel bereits verwendet wird!
    */
   private boolean isKeyUsedInNode(TreeDataNode node, String key)
   {
      // An AttributeNode is treated as a leaf, and its children are never searched. The node
      // currently selected in the explorer is excluded so that saving an unchanged key does not
      // clash with itself. For example, key "color" matches another node's "COLOR" and returns
      // true.
      if (node instanceof AttributeNode)
      {
         // aber den wir aktuell bearbeiten ausnehmen!
         return key.equalsIgnoreCase(((AttributeNode)node).getKey()) && !node.equals(this.context.getCurrentExplorerNode());
      }
      else
      {
         // Nodes that are not attributes are searched recursively, and the search stops at the
         // first match.
         for (TreeDataNode subNode : node.getChildren())
         {
            if (this.isKeyUsedInNode(subNode, key))
            {
               return true;
            }
         }
      }
      return false;
   }

   private boolean confirmDimensionRemoval()
   {
      // Despite its name, formerAssignedTypes collects the types checked in the current, edited
      // state.
      List<AttributableDimensionAssignmentContainer> assignments = (List<AttributableDimensionAssignmentContainer>) this.getValue("assignedDimensions");
      List<AttributableDimensionType> formerAssignedTypes = new ArrayList<>();
      for (AttributableDimensionAssignmentContainer container : assignments)
      {
         if (container.isAssigned())
         {
            formerAssignedTypes.add(container.getAttributableDimensionType());
         }
      }

      // This keeps only the load-time types that are still checked. For example, loaded {A,B} and
      // now {B,C} leaves {B}; 2 > 1, so the dialog appears. Adding C alone leaves {A,B}, so no
      // dialog is shown.
      Set<AttributableDimensionType> retainedDimensions = new HashSet<>(this.assignedTypes);
      retainedDimensions.retainAll(formerAssignedTypes);

      // If at least one previously assigned dimension type was removed,
      // ask the user if he wants to apply the changes
      // as the related attribute values get deleted
      if(this.assignedTypes.size() > retainedDimensions.size())
      {
         final UIText dialogText = UIText.DE("Es wurden Attribute aus der Zuweisung entfernt. " +
                 "Die damit verbundenen Attributwerte werden nun gelöscht. " +
                 "Sollen diese Werte wirklich gelöscht werden?");
         if (LNOptionPane.showYesNoDialog(context.getUiContainer(),
                 UIText.DE("Attributzuordnung speichern"),
                 dialogText))
         {
            return true;
         }
         else
         {
            return false;
         }
      }

      return true;
   }
}
