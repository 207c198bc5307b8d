/*
 * Collects everything the tree manager panel needs for one tree into one map: the tree's own panel
 * data, plus whether child configuration is editable, the attribute values, the ids of addable
 * nodes and an optional program type container.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.TreeImplementation;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeManagerPanelServlet;
import com.calnolio.sarah.shared.misc.ProgramTypeAddableChildDetailsContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the tree manager panel
 */
public class TreeManagerPanelServletImpl extends WorkspacePanelServlet implements TreeManagerPanelServlet {

    /**
     * The oid must resolve to a TreeImplementation; a missing object becomes
     * ServerAccessException, while an object of another type fails the cast.
     */
    @NotNull
    @Override
    public Map<String, Object> readPanelData(long oid) throws ServerAccessException {
        try {
            TreeImplementation treeImplementation =
                    (TreeImplementation) IdentifiableManager.current().getIdentifiable(oid);

            // Copies the tree's panel data so the entries added below never change the map the
            // tree holds.
            Map<String, Object> panelData = new HashMap<>(treeImplementation.getPanelData());

            ProgramTypeAddableChildDetailsContainer blueprintConfig;
            try {
                panelData.put("isChildConfigEditable",
                        treeImplementation.isChildConfigEditable());
                // The attribute values and addable node ids are copied into new collections before
                // they are put in the map.
                panelData.put("attributeValueMap", new HashMap<>(ModelRoot.current()
                        .getAttributeValueModel().getAttributeValueMap(treeImplementation)));
                panelData.put("addableNodeIDs", new ArrayList<>(treeImplementation
                        .getAddableChildrenConfig().getAddableNodeIDs()));
                // When the tree has no program type config, the blueprint entry is still added,
                // with a null value, so the key is always present.
                blueprintConfig = treeImplementation.getAddableChildrenConfig().getProgramTypesConfig() != null
                        ? treeImplementation.getAddableChildrenConfig().getProgramTypesConfig().createContainer() : null;

            } catch (IdentifiableNotFoundException e) {
                throw e;
            }
            panelData.put("blueprintConfig", blueprintConfig);
            return panelData;

        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
