/*
 * Loads and saves the data behind the tree configuration section. doLoadData lets the parent load
 * first and then, if a node is selected, copies seven keys from the panel servlet's result into
 * the model. executeServlet later reads those keys back and sends them, with the node's object ID
 * and the edited name, symbol and attribute values, to the tree servlet under the model's lock.
 * Fields the user may not edit are sent as null.
 */
package com.calnolio.sarah.client.tree.treemanager;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.workspace.SarahWorkspaceManagerDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeManagerPanelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet;
import com.calnolio.sarah.shared.misc.ProgramTypeAddableChildDetailsContainer;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;

public final class TreeDPSectionModel extends SarahWorkspaceManagerDPSectionModel {

	public TreeDPSectionModel() {
		super(true);
	}

	@Override
	public void executeServlet(Map<String, Object> changedData) throws ServerAccessException {
		WorkspaceElementTreeDataNode node = getCurrentNode();

		// Description field
		MediaDocument description = null;
		// The description is sent when the inherited enable flag is set or the node itself allows
		// editing; otherwise null goes to the servlet.
		if (this.isSetDescriptionEnabled || node.isDescriptionEditable()) {
			description = (MediaDocument) this.get("descriptionMediaDocument");
		}

		// Type field and Blueprint data
		List<NodeID> nodeIDs = null;
		ProgramTypeAddableChildDetailsContainer addableChildren = null;
		// The flag is set by doLoadData; only when child configuration is editable are the addable
		// types and the blueprint configuration sent, so both stay null otherwise.
		if ((boolean) this.getValue("isChildConfigEditable")) {
			nodeIDs = (List<NodeID>) this.get("addableNodeIDs");
			addableChildren = (ProgramTypeAddableChildDetailsContainer) this.get("blueprintConfig");
		}

		// Invoke servlet
		ServletAccess.get(TreeServlet.class, getLock(), true).updateTree(node.getObjectID(), (NameData) this.get("name"),
				changedData.containsKey("forceName"), description, (Symbol) this.get("symbol"),
				(Map) this.get("attributeValueMap"), nodeIDs, addableChildren);
	}

	@Override
	protected void doLoadData() throws LoadDataException {
		// The parent loads its data first; the node-specific keys below are applied after it.
		super.doLoadData();

		// Tree data
		IdentifiableView view = getCurrentNode();
		if (view != null) {
			// If nothing is selected, we have no details
			try {
				// A failed read is shown to the user through the context and not rethrown, so
				// loading completes and the keys below keep whatever they held before.
				Map<String, Object> map = ServletAccess.get(TreeManagerPanelServlet.class).readPanelData(view.getObjectID());

				// Set a few things individually
				this.set("symbol", map.get("symbol"));
				this.set("addableNodeIDs", map.get("addableNodeIDs"));
				this.set("blueprintConfig", map.get("blueprintConfig"));
				this.set("isChildConfigEditable", map.get("isChildConfigEditable"));
				this.set("key_type", map.get("key_type"));
				this.set("attributeValueMap", map.get("attributeValueMap"));
				this.set("dimensions", map.get("dimensions"));
			} catch (ServerAccessException sae) {
				// Propagate exception to user
				ServerAccessUIUtil.showErrorMessage(context, sae);
			}
		}
	}

	private static ServerAccessException passThrough(ServerAccessException e) {
		return e;
	}

}
