/*
 * Supplies node meta information for namespace "summa": a map from the two folder node IDs to
 * entries that differ only in their ID. The folder method builds each entry with the German UI
 * name "Ordner", the folder symbol, TaskableFolderNode constructors and the LN_BASIS license
 * module.
 */
package com.calnolio.sarah.database.model.nodetype._implementation;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.nodetype.DefaultNodeMetaInfo;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfoService;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

/**
 * Registers the folder types of namespace "summa" that the trees name: the folder of a restored tree
 * and the folder of a multidimensional tree, both taskable folders.
 */
public class SummaNodeMetaInfoService implements NodeMetaInfoService {

    /**
     * Built once per service instance; Map.of returns an unmodifiable map and would throw
     * IllegalArgumentException at construction if both IDs were equal.
     */
    private final Map<NodeID, NodeMetaInfo> nodeMetaInfos = Map.of(
            NodeIDs.DIRECTORY_STRUCTURE_TASKABLE_FOLDER, folder(NodeIDs.DIRECTORY_STRUCTURE_TASKABLE_FOLDER),
            NodeIDs.MULTIDIMENSIONAL_TASKABLE_FOLDER, folder(NodeIDs.MULTIDIMENSIONAL_TASKABLE_FOLDER));

    private static NodeMetaInfo folder(NodeID id) {
        return new DefaultNodeMetaInfo(id, UIName.DE("Ordner"), Symbol.FOLDER_16, TaskableFolderNode::new, TaskableFolderNode::new, LicenseModule.LN_BASIS);
    }

    @Override
    public boolean isDatabaseSpecific() {
        return false;
    }

    @Override
    public String getNameSpace() {
        return NodeIDs.SUMMA_NAMESPACE;
    }

    @Override
    public Map<NodeID, NodeMetaInfo> getNodeMetaInfos() {
        return nodeMetaInfos;
    }
}
