/*
 * Default REST read and update behaviour for taskable folder nodes, plus their path segment and
 * parent resource. The read and update defaults cast this to TaskableFolderNode, so other
 * implementers fail there with ClassCastException. Reading copies parent, name, icon, description,
 * level, row format and the RQL children into the row; updating moves the node under a new parent,
 * then applies name and icon changes. The path segment is the encoded domain ID, which
 * TaskableFolderRQLManager.getChild decodes to find the node again.
 */
package com.calnolio.sarah.database.model.tree.rql;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.rest.AbstractDynamicRQLResourceManager;
import com.calnolio.sarah.database.model.skin.SkinUtil;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.rest.AppNodeDomainIdentifiable;
import com.calnolio.sarah.database.model.tree.rql._message._TaskableFolderRQLCapable;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;
import com.calnolio.sarah.database.model.workspace.rql.RQLParameterUpdateHelper;
import com.calnolio.sarah.database.model.workspace.rql.RQLUtil;

import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.i18n.AnyName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.URIPathSegment;

import calnolio.api.rest.PersistentResource;
import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Read;
import calnolio.api.rest.annotations.Update;
import calnolio.api.rest.exceptions.ResourceException;

public interface TaskableFolderRQLCapable extends RQLDirectoryElement, PersistentResource, AppNodeDomainIdentifiable {

	@Read
	default void read(_TaskableFolderRQLCapable.Read read) throws ResourceException {
		TaskableFolderNode node = (TaskableFolderNode) this;
		
		try {
			Node nParent = node.getParent();
			// Prefers an RQL-capable parent node; otherwise falls back to the owning tree, and
			// leaves the parent unset if neither exists.
			if (nParent instanceof RQLHierarchyElement) {
				read.setParent((RQLHierarchyElement) nParent);
			} else if (node.getTree() != null) {
				read.setParent(node.getTree());
			}
		} catch (ResourceException e) {
			throw unwrapResourceException(e);
		}
		
		try {
			if (node.getParent() == null) {
				// root node: use the UI name
				read.setName(SkinUtil.getUIName(node));
			} else {
				
				// Only non-root folders also get an any-name, built from the same name value.
				Name name = RQLUtil.getName(node);
				read.setName(name);
				read.setAnyName(AnyName.valueOf(name));
			}
		} catch (ResourceException e) {
			throw unwrapResourceException(e);
		}
		
		read.setIcon(node.getSymbol());
		read.setDescription(RQLUtil.getBinary(node.getMediaDocument()));
		read.setLevel(RQLUtil.calculateLevel(node, false));
		read.setRowFormat(RQLUtil.getRowFormat(node.getRowFormatID()));
		
		// Children that are not RQL hierarchy elements are dropped, so the iterator may list fewer
		// nodes than getChildren holds.
		List<RQLHierarchyElement> children = node.getChildren().stream().filter(n -> {
			return n instanceof RQLHierarchyElement;
		}).map(n -> (RQLHierarchyElement) n).collect(Collectors.toList());
		read.setChildrenIterator(children.iterator());
		
		read.fillRowData();
	}
	
	@Update
	default void update(_TaskableFolderRQLCapable.Update update) throws ResourceException {
		TaskableFolderNode node = (TaskableFolderNode) this;
		
		// The current parent is the default, so a request without a parent keeps the node where it
		// is; a null or non-Node parent is rejected with IllegalUserActionException.
		RQLHierarchyElement parent = update.getParent((RQLHierarchyElement) node.getParent());
		try {
			if (parent != null && parent instanceof Node) {
				RQLParameterUpdateHelper.updateParent(parent, () -> {
					node.setParent((HierarchyElement) parent);
					((Node) parent).addChild(node);
				}, getName().getGlobalName().stringValue());
			} else {
				throw new IllegalUserActionException(UIText.textDE("Bitte geben Sie ein Elternelement für den Ordner '%1' an!").param("%1", node.getName()).build());
			}
		} catch (ResourceException e) {
			throw unwrapResourceException(e);
		}
		
		// Name and icon likewise default to the current values before being handed to the update
		// helpers.
		Name name = update.getName(node.getNameData().getGlobalName());
		RQLParameterUpdateHelper.updateName(name, () -> node.forceName(name));
		
		Symbol icon = update.getIcon(node.getSymbol());
		RQLParameterUpdateHelper.updateSymbol(icon, () -> node.setSymbol(icon));
	}
	
	default URIPathSegment getPathSegment() {
		return URIPathSegment.valueOf(AbstractDynamicRQLResourceManager.encode(this.getDomainID()));
	}

	default Resource getParentResource() {
		return ModelRoot.current().getTaskableFolderRQLManager();
	}
	
	private static ResourceException unwrapResourceException(ResourceException e) {
		return e;
	}
}
