/*
 * Records, during an XML import, the translated name of each created folder, tree or other
 * attributable object, keyed by object ID, and after the import writes those names out as
 * per-locale attributes. Instances come only from createFinalizer, which registers them with the
 * global import finalizer so that execute runs when it does. The create methods therefore have to
 * be called before that point, and a later entry for the same object ID replaces the earlier name.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.tree.Tree;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.xml.LNElement;

public class WorkspaceTranslationFinalizer implements XMLImportFinalizer.Finalizer {

   /**
    * The private constructor makes this the only way to get an instance, so each finalizer is
    * registered.
    */
   public static WorkspaceTranslationFinalizer createFinalizer() {
      WorkspaceTranslationFinalizer finalizer = new WorkspaceTranslationFinalizer();
      XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(finalizer);
      return finalizer;
   }

   /**
    * For each choosable locale other than German, the name is rendered with that locale's format
    * context and stored under "uilocale_" plus the locale key, so a key k gives attribute
    * uilocale_k; all values go to the attribute model in one update.
    */
   public static void updateLanguageAttributes(Attributable attr, NameData ti) {
      Map<String, String> attrMap = new HashMap<>();
      for (UILocale l : UILocale.getChoosableUILocales()) {
         if (!UILocale.German.equals(l)) {
            attrMap.put("uilocale_" + l.getKey(),
                  DisplayDataFormatContextManager.toDisplayString(ti, l.getDataFormatContext()));
         }
      }
      ModelRoot.current().getAttributeValueModel().updateAttributeValues(attr, attrMap);
   }

   private final Map<Long, NameData> nameByObjectId = new HashMap<>();

   private WorkspaceTranslationFinalizer() {
   }

   public DefaultWorkspaceFolder createFolder(LNElement e, UIName ti) {
      DefaultWorkspaceFolder folder = new DefaultWorkspaceFolder(e);
      // The folder's own name is only the global name, while the full UIName is kept for the
      // locale attributes.
      folder.setName((NameData) NameAndAttributes.valueOf(ti.getGlobalName()));
      nameByObjectId.put(folder.getObjectID(), ti);
      return folder;
   }

   public Tree createTree(UIName ti) {
      Tree tree = new Tree();
      // Unlike createFolder(LNElement, UIName), the tree receives the full UIName as its name.
      tree.setName((NameData) ti);
      nameByObjectId.put(tree.getObjectID(), ti);
      return tree;
   }

   public Tree createTree(LNElement e, UIName ti) {
      Tree tree = new Tree(e);
      tree.setName((NameData) ti);
      nameByObjectId.put(tree.getObjectID(), ti);
      return tree;
   }

   public DefaultWorkspaceFolder createFolder(UIName ti) {
      DefaultWorkspaceFolder res = new DefaultWorkspaceFolder((NameData) ti);
      nameByObjectId.put(res.getObjectID(), ti);
      return res;
   }

   public void addAttributable(Attributable obj, UIName ti) {
      nameByObjectId.put(obj.getObjectID(), ti);
   }

   @Override
   public void execute() {
      // Each object ID is resolved again when execute runs, and the object found is cast to
      // Attributable before its attributes are updated.
      for (Map.Entry<Long, NameData> e : nameByObjectId.entrySet()) {
         Attributable attr = (Attributable) IdentifiableManager.current()
               .getIdentifiableThrowRuntimeException(e.getKey());
         updateLanguageAttributes(attr, e.getValue());
      }
   }
}
