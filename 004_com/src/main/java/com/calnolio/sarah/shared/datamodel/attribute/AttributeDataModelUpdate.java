/*
 * Builds and applies update operations for an AttributeDataModel. Each static factory fills one
 * AttributeUpdateOperation with an action code and the fields that action reads, and update later
 * casts the model and applies the change. Inserts, removals, edits and assignment changes delegate
 * to the model's package-private methods and answer with a total refresh. Sorting reorders a
 * parent's children in place and reports a children-changed event instead. getSingleDataModelEvent
 * also returns a total refresh, whatever events it is given.
 */
package com.calnolio.sarah.shared.datamodel.attribute;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class AttributeDataModelUpdate extends AbstractDataModelUpdate {

	private static final byte ACTION_NONE = 0;

	/**
	 * Action codes for tree changes. Sorting uses TreeDataModelEvent.SORT_CHILDREN.
	 */
	private static final byte INSERT_CHILD = 11;
	/**
	 * All action codes share one switch with TreeDataModelEvent.SORT_CHILDREN, so their values
	 * must differ from it; otherwise the case labels collide at compile time.
	 */
	private static final byte REMOVE_CHILD = 12;
	private static final byte EDIT_CHILD = 13;

	public static final byte ASSIGNMENT_CHANGED = 20;

	/**
	 * Carries the parent's object ID and the child's object ID; the model looks the child up under
	 * that parent and drops it together with its assignment entry.
	 */
	public static UpdateOperation createRemoveChild(long modifiedTreeNodeObjectID, long removedTreeNodeChildObjectID) {
		AttributeUpdateOperation op = new AttributeUpdateOperation();
		op.actionType = REMOVE_CHILD;
		op.objectID = modifiedTreeNodeObjectID;
		op.childObjectID = removedTreeNodeChildObjectID;
		return op;
	}

	/**
	 * Leaves the dimension list null. If the child is a persistent attribute, that null becomes
	 * its entry in the model's assignment map.
	 */
	public static UpdateOperation createInsertChild(long objectIDParent, TreeDataNode child) {
		AttributeUpdateOperation op = new AttributeUpdateOperation();
		op.actionType = INSERT_CHILD;
		op.objectID = objectIDParent;
		op.treeDataNode = child;
		return op;
	}

	public static UpdateOperation createInsertChild(long objectIDParent, AttributeNode attributeNode, List<AttributableDimensionType> assignedDimensionTypeList) {
		AttributeUpdateOperation op = new AttributeUpdateOperation();
		op.actionType = INSERT_CHILD;
		op.objectID = objectIDParent;
		op.treeDataNode = attributeNode;
		op.dimensionTypes = assignedDimensionTypeList;
		return op;
	}

	/**
	 * Only the node is carried; the model finds the stored node by this node's own object ID.
	 */
	public static UpdateOperation createEditChild(TreeDataNode updatedChild) {
		AttributeUpdateOperation op = new AttributeUpdateOperation();
		op.actionType = EDIT_CHILD;
		op.treeDataNode = updatedChild;
		return op;
	}

	/**
	 * Replaces the node's whole assignment list rather than adding to it.
	 */
	public static UpdateOperation createChangeAssignment(AttributeNode attributeNode, List<AttributableDimensionType> list) {
		AttributeUpdateOperation op = new AttributeUpdateOperation();
		op.actionType = ASSIGNMENT_CHANGED;
		op.dimensionTypes = list;
		op.attributeNode = attributeNode;
		return op;
	}

	/**
	 * sorted gives the new order as nodes, model's IDs are copied into the event payload, and
	 * parentObjectID names the parent whose children are reordered.
	 */
	public static UpdateOperation createSortChild(List<TreeDataNode> sorted, List<Long> model, long parentObjectID) {
		AttributeUpdateOperation op = new AttributeUpdateOperation();
		// sort children
		op.actionType = TreeDataModelEvent.SORT_CHILDREN;
		op.sortedObjectIDs = new ArrayList<Long>(model);
		op.objectID = parentObjectID;

		// throw away all children but their ordering
		op.treeDataNode = new TreeDataNode((NameData) Name.valueOf("dummy"), null);
		op.treeDataNode.setChildren(sorted);
		return op;
	}

	public AttributeDataModelUpdate(DataModelGeneratorParameter generatorParameter) {
		super(generatorParameter);
	}

	protected DataModelEvent getSingleDataModelEvent(List events) {
		// Ignores the passed events and answers with a total refresh for this model's key.
		return new TreeDataModelEvent(getDataModelKey(), DataModelEvent.TOTAL_REFRESH, null, -1, null);
	}

	/**
	 * One class serves every action. Fields an action does not use stay at their defaults; for
	 * example, childObjectID is set only for removal.
	 */
	private static class AttributeUpdateOperation implements UpdateOperation {

		private byte actionType;

		private long objectID;
		private List<Long> sortedObjectIDs;

		private TreeDataNode treeDataNode;

		private long childObjectID;

		private List<AttributableDimensionType> dimensionTypes;

		private AttributeNode attributeNode;

		public DataModelEvent update(DataModel model) {

			AttributeDataModel attributeDataModel = (AttributeDataModel) model;

			switch (actionType) {

			case INSERT_CHILD: {
				attributeDataModel.addAttribute(objectID, treeDataNode, dimensionTypes);
				return new TreeDataModelEvent(attributeDataModel.getDataModelGeneratorParameter(), DataModelEvent.TOTAL_REFRESH, null, -1, null);
			}

			case TreeDataModelEvent.SORT_CHILDREN: {
				TreeDataNode node = attributeDataModel.getAttributeTreeDataModel().getRoot().searchFirstRepresentantThrowIllegalStateException(objectID);

				// Maps treeDataNode -> treeDataNode
				Map<TreeDataNode, TreeDataNode> permutationMap = new HashMap<TreeDataNode, TreeDataNode>();

				// A count mismatch means the sorted list cannot be a reordering of the stored
				// children, so this throws before the tree is touched.
				if (node.getChildCount() != treeDataNode.getChildCount()) {
					throw new IllegalStateException("children lists differ!");
				}

				for (TreeDataNode childNode : (List<TreeDataNode>) (List) node.getChildren()) {
					// Maps each stored child to itself, so the sorted nodes, which only need to be
					// equal, are swapped for the model's own instances. For example, stored A,B,C
					// and sorted C,A,B re-add the stored C, then A, then B.
					permutationMap.put(childNode, childNode);
				}

				// remove and add again with new ordering
				node.removeAllChildren();
				for (TreeDataNode childNode : (List<TreeDataNode>) (List) treeDataNode.getChildren()) {
					node.addChild(permutationMap.get(childNode));
				}

				// Unlike the other actions, this reports a children change with the sorted IDs and
				// the placeholder node instead of a total refresh.
				return new TreeDataModelEvent(attributeDataModel.getDataModelGeneratorParameter(), TreeDataModelEvent.CHILDREN_CHANGED, sortedObjectIDs, 0,
						treeDataNode);
			}

			case REMOVE_CHILD: {
				attributeDataModel.removeAttribute(objectID, childObjectID);
				return new TreeDataModelEvent(attributeDataModel.getDataModelGeneratorParameter(), DataModelEvent.TOTAL_REFRESH, null, -1, null);
			}

			case EDIT_CHILD: {
				attributeDataModel.updateAttribute(treeDataNode);
				return new TreeDataModelEvent(attributeDataModel.getDataModelGeneratorParameter(), DataModelEvent.TOTAL_REFRESH, null, -1, null);
			}

			case ASSIGNMENT_CHANGED: {
				attributeDataModel.setAssignedAttributableDimensionTypes(attributeNode, dimensionTypes);
				return new TreeDataModelEvent(attributeDataModel.getDataModelGeneratorParameter(), DataModelEvent.TOTAL_REFRESH, null, -1, null);
			}

			default:
				// Any code that no factory sets, such as ACTION_NONE, ends here.
				throw new IllegalArgumentException("wrong actionType = " + actionType);
			}

		}

	}

}
