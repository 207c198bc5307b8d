/*
 * Holds an attribute tree together with a map from each attribute node to the dimension types
 * assigned to it. Queries collect attributes by walking the tree from the root, descending through
 * folders and taking attribute nodes as leaves, then filter or search that list. The
 * package-private add, update and remove methods are driven by AttributeDataModelUpdate operations
 * and change tree and map together, so that a node's map entry appears and disappears with the
 * node.
 */
package com.calnolio.sarah.shared.datamodel.attribute;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class AttributeDataModel extends AbstractDataModel {

	private final TreeDataModel attributeTreeDataModel;
	/**
	 * Filled by addAttribute for persistent attributes and by
	 * setAssignedAttributableDimensionTypes, and emptied per node by removeAttribute.
	 */
	private final Map<AttributeNode, List<AttributableDimensionType>> assignedDimensionTypes = new HashMap<>();

	@NotNull
	public static UIText getNameForType(byte type) {
		// Maps attribute type codes 1 to 5 to German display names; for example 3 gives the
		// floating-point label. Any other byte throws IllegalArgumentException.
		switch (type) {
		case 1:
			return UIText.DE("Zeichenkette");
		case 2:
			return UIText.DE("Ganzzahl");
		case 3:
			return UIText.DE("Fließkommazahl");
		case 4:
			return UIText.DE("Datum");
		case 5:
			return UIText.DE("Wahr/Falsch");
		default:
			throw new IllegalArgumentException("snh: unknown AttributeType: " + type);
		}
	}

	public AttributeDataModel(DataModelGeneratorParameter generatorParameter, TreeDataNode attributeTreeRootNode) {
		super(generatorParameter);
		this.attributeTreeDataModel = new TreeDataModel(generatorParameter, attributeTreeRootNode);
	}

	public TreeDataModel getAttributeTreeDataModel() {
		return attributeTreeDataModel;
	}

	/**
	 * This method returns a list of attributes where any attribute for the given dimension type is contained in the
	 * list.
	 */
	public List<AttributeNode> getAttributes(AttributableDimensionType attributableDimensionType) {
		List<AttributeNode> out = new ArrayList<AttributeNode>();

		List<AttributeNode> attributes = new ArrayList<AttributeNode>();
		// Walks the whole tree on each call, then filters through the map. Each collected
		// attribute needs an entry in assignedDimensionTypes here, since the list from get is used
		// without a null check.
		collectAttributes(attributeTreeDataModel.getRoot(), attributes);

		for (AttributeNode attributenode : attributes) {
			List<AttributableDimensionType> dims = assignedDimensionTypes.get(attributenode);
			if (dims.contains(attributableDimensionType)) {
				out.add(attributenode);
			}
		}
		return CollectionUtil.unmodifiableList(out);
	}

	public void setAssignedAttributableDimensionTypes(AttributeNode attributeNode,
			List<AttributableDimensionType> assignedDimensionTypeList) {
		// Replaces any earlier list for this node. The list is stored by reference, so later
		// changes the caller makes to it show up in the model.
		assignedDimensionTypes.put(attributeNode, assignedDimensionTypeList);
	}

	public Iterator<AttributeNode> getAllAttributes() {
		List<AttributeNode> attributes = new ArrayList<AttributeNode>();
		collectAttributes(attributeTreeDataModel.getRoot(), attributes);
		return CollectionUtil.unmodifiableList(attributes).iterator();
	}

	public AttributeNode findAttributeNode(String attributeKey) {
		// Linear scan over all attributes in tree order that returns the first key match, or null.
		// attributeKey must not be null, because equals is called on it.
		Iterator<AttributeNode> it = getAllAttributes();
		while (it.hasNext()) {
			AttributeNode n = it.next();
			if (attributeKey.equals(n.getKey())) {
				return n;
			}
		}
		return null;
	}

	void addAttribute(long parentObjectID, TreeDataNode attributeTreeNode,
			List<AttributableDimensionType> assignedDimensionTypeList) {
		// The parent is searched by object ID anywhere below the root and cast to a folder, so it
		// must exist and be a FolderTreeDataNode, or the call throws.
		FolderTreeDataNode node = (FolderTreeDataNode) attributeTreeDataModel.getRoot().searchFirstRepresentantThrowIllegalStateException(
				parentObjectID);
		node.addChild(attributeTreeNode);
		// Only nodes whose delegate class is the persistent attribute class get a map entry;
		// folders and other nodes are added to the tree alone.
		if (Util.equals(attributeTreeNode.getDelegateClass(), "com.calnolio.sarah.database.model.attribute.PersistentAttribute")) {
			assignedDimensionTypes.put((AttributeNode) attributeTreeNode, assignedDimensionTypeList);
		}
	}

	void updateAttribute(TreeDataNode treeDataNode) {
		TreeDataNode storedNode = attributeTreeDataModel.getRoot().searchFirstRepresentantThrowIllegalStateException(
				treeDataNode.getObjectID());
		storedNode.updateBy(treeDataNode);

		// The map keys are refreshed too, because setAssignedAttributableDimensionTypes may have
		// stored a different instance from the one in the tree.
		for (AttributeNode node : assignedDimensionTypes.keySet()) {
			if (node.equals(treeDataNode)) {
				node.updateBy(treeDataNode);
			}
		}
	}

	void removeAttribute(long parentObjectID, long attributeObjectID) {
		FolderTreeDataNode parentNode = (FolderTreeDataNode) attributeTreeDataModel.getRoot().searchFirstRepresentantThrowIllegalStateException(
				parentObjectID);
		TreeDataNode toRemove = parentNode.getChildForObjectID(attributeObjectID);
		// The map entry is removed before the child is detached. For a folder child there is no
		// entry, so nothing is removed from the map.
		assignedDimensionTypes.remove(toRemove);
		parentNode.removeChild(toRemove);
	}

	private void collectAttributes(TreeDataNode node, List<AttributeNode> attributeNodes) {
		// Recurses only into nodes that are not attributes, so children below an attribute node
		// are never collected. Results are appended in tree order.
		for (TreeDataNode childNode : (List<TreeDataNode>) (List) node.getChildren()) {
			if (childNode instanceof AttributeNode) {
				attributeNodes.add((AttributeNode) childNode);
			} else {
				collectAttributes(childNode, attributeNodes);
			}
		}
	}

}
