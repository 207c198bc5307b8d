/*
 * Publishes the corporate design tree as a tree data model. It delegates to a
 * DefaultHierarchyTreeGenerator subclass that builds the tree from one fixed object and is given a
 * notification key for that object's ID only.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.datamodel.CorporateDesignDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

public class CorporateDesignDataModelGeneratorImpl extends AbstractDelegatingDataModelGenerator<DefaultHierarchyTreeGenerator>
        implements CorporateDesignDataModelGenerator {
    /**
     * Overrides only how the initial model is built; all other behaviour comes from
     * DefaultHierarchyTreeGenerator.
     */
    private static class CorporateDesignTreeGenerator extends DefaultHierarchyTreeGenerator {

        private CorporateDesignTreeGenerator(DataModelGeneratorParameter dataModelGeneratorParameter, NotificationKey[] notificationKeys) {
            super(dataModelGeneratorParameter, notificationKeys);
        }

        @Override
        protected TreeDataModel createTreeDataModel() {
            // The tree is looked up by its fixed OID, and its root is converted together with all
            // its descendants in one call.
            Tree tree = (Tree) IdentifiableManager.current().getIdentifiableThrowRuntimeException(SarahKeys.Constants.CorporateDesign.CORPORATE_DESIGN_TREE_OID);
            TreeDataNode nodeStructure = tree.getRoot().createTreeDataNodeWithChildren();
            return new TreeDataModel(dataModelGeneratorParameter, nodeStructure);
        }
    }

    @Override
    protected CorporateDesignTreeGenerator createDataModelGenerator(DataModelGeneratorParameter dataModelGeneratorParameter) {
        // A single key on the tree's OID limits the subscribed notifications to that object.
        NotificationKey[] notificationKeys = new NotificationKey[]{
                new ObjectNotificationKey(SarahKeys.Constants.CorporateDesign.CORPORATE_DESIGN_TREE_OID)
        };
        return new CorporateDesignTreeGenerator(dataModelGeneratorParameter, notificationKeys);
    }
}
