/*
 * Declares a remote service contract for node operations: creating a typed node or a URL node
 * under a parent, updating a node's names, row format and symbol, reading the navigation path of a
 * node, and attaching existing objects to a parent as links. Each method carries an operation-kind
 * annotation (create, update, read or writing execution) plus its own numeric method key, and any
 * of them may throw ServerAccessException. Nodes are addressed by long OIDs throughout.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(657)
public interface NodeServlet extends PackagedResponseServlet{	

	@Create
	@MethodKey(1790)
	public void createNode(NodeID nodeType, long parentOid, Name name) throws ServerAccessException;
	
	/**
	 * rowFormatID is a boxed Integer marked nullable, so a call can leave the row format out,
	 * while nameData and symbol are marked not null.
	 */
	@Update
	@MethodKey(1104)
	public void updateNode(long oid, @NotNull NameData nameData, @Nullable Integer rowFormatID, @NotNull Symbol symbol) throws ServerAccessException;
	
	/**
	 * The array is declared not null, so callers need no null check, though it may still be empty.
	 */
	@Read
	@MethodKey(140)
	public @NotNull NavigationPoint[] readNavigationPointPath(long oid) throws ServerAccessException;
	
	/**
	 * Unlike createNode, the parent is passed as parentNodeID and the name as NameData rather than
	 * Name; url has no nullability annotation.
	 */
	@Create
	@MethodKey(1670)
	public void createUrlNode(long parentNodeID, @NotNull NameData nameData, String url) throws ServerAccessException;
	

/**
	* @param parentOid ID of the parent node
	* @param childOid ID of the child node
	*/
	@ExecuteWriting
	@MethodKey(1690)
	public void executeWritingAddChildAsLink(long parentOid, long childOid) throws ServerAccessException;

/**
	* @param parentOid ID of the parent node
	* @param addedObjs The non-empty list of view, which are added as childs to the parent node
	*/
	@ExecuteWriting
	@MethodKey(2066)
	public void executeWritingAddChildrenAsLinks(long parentOid, IdentifiableView[] addedObjs) throws ServerAccessException;

}
