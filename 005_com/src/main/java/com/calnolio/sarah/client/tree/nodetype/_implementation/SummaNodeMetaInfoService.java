package com.calnolio.sarah.client.tree.nodetype._implementation;

import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoService;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Map;

import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

import static com.calnolio.lisa.license.LicenseModule.LN_BASIS;
import static ln.base_data.i18n.UIName.DE;

/**
 * Supplies the folder types of namespace "summa" that the trees name: the folder of a restored tree
 * and the folder of a multidimensional tree.
 */
public class SummaNodeMetaInfoService implements NodeMetaInfoService {

	private final Map<NodeID, NodeMetaInfo> nodeMetaInfos = Map.of(
			NodeIDs.DIRECTORY_STRUCTURE_TASKABLE_FOLDER, folder(NodeIDs.DIRECTORY_STRUCTURE_TASKABLE_FOLDER),
			NodeIDs.MULTIDIMENSIONAL_TASKABLE_FOLDER, folder(NodeIDs.MULTIDIMENSIONAL_TASKABLE_FOLDER));

	private static NodeMetaInfo folder(NodeID id) {
		return NodeMetaInfo.builder(id).name(DE("Ordner")).symbol(Symbol.FOLDER_16).defaultUserAction().licenseModule(LN_BASIS).build();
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
