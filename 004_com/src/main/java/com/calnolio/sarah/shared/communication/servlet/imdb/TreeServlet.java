package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.ProgramTypeAddableChildDetailsContainer;

import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(910)
public interface TreeServlet extends PackagedResponseServlet{

/**
	* Return the NodeInfoContainer objects for the passed IdentifiableView ids.
    * <ul>
    * <li> If the given <code>List</code> contains valid <code>IdentifiableView</code> ids, the <code>List</code> returned is parallel to the given one regarding to the <code>IdentifiableView</code> ids, i.e. corresponding <code>IdentifiableView</code> ids.
    * <li> If the given <code>List</code> contains partly valid <code>IdentifiableView</code> ids, the corresponding entries in the  <code>List</code> returned have a <code>null</code> value, i.e. do not refer to any key in the key chain.
    * <li> If the given <code>List</code> contains no valid <code>IdentifiableView</code> ids at all, the <code>List</code> returned contains <code>null</code> values only.
	* </ul> 
	* @param idsOfIdentifiableViews 
	*/
	@Read
	@MethodKey(911)
	public @NotNull List<NodeInfoContainer> readNodeInfoContainers(@NotNull List<IdentifiableView> idsOfIdentifiableViews) throws ServerAccessException;

	@Read
	@MethodKey(2686)
	public @NotNull DPSectionJavaClassNameInfo readDPSectionJavaClassNameInfo(IdentifiableView view)throws ServerAccessException;

/**
	* @param idsOfIdentifiableViews The <code>List</code>  containing object IDs of IdentifiableViews. All of them have to be valid (objects of the associated model involved)!
	 * @return A <code>Map</code> with id of IdentifiableView objects as keys and corresponding NodeInfoContainer objects as values.
	*/
	@Read
	@MethodKey(912)
	public @NotNull Map<IdentifiableView,NodeInfoContainer> readNodeInfoContainerMap(@NotNull List<IdentifiableView> idsOfIdentifiableViews) throws ServerAccessException;

/**
	* Returns the information required generate the view panel contents of the properties dialog
	* @param absoluteOid of node (Identifiable) the panel dialog information is generated for
	* @return All information required to generate the view panel contents of the properties dialog
	*/
	@Read
	@MethodKey(913)
	public @NotNull Map<String,Object> readPanelData(long absoluteOid) throws ServerAccessException;
	
/**
	* @param absoluteOid The OID of the DataProviderGroup to be updated
	* 
	* @param dataProviderNameAndGroupName The names of the DataProviderGroup parsed from the properties panel (plus its view).
	* @param synchronizationRequired Indicates if imdmodel must be reloaded after update of DataProviderGroup 
	* @param newDataModelSource The file of the model, which should be used to replace the underlying data model
	* @param mediaTypeOfNewDataModelSource The media type of the data model source
	* @param panelContents The view ,menu and panel information parsed from the panels
	* @param nodePositions The optional array of IDs of all child node positions given 
	* as part of drag & drop operations in the tree view.
	 * @param childDetails The details of child nodes to be added
	 *
	*/
	@Update
	@MethodKey(1105)
	public void updateTree(long absoluteOid, NameData dataProviderNameAndGroupName, boolean synchronizationRequired, @Nullable MediaDocument newDataModelSource, Symbol mediaTypeOfNewDataModelSource, Map<String,Object> panelContents, @Nullable List<NodeID> nodePositions, @Nullable ProgramTypeAddableChildDetailsContainer childDetails) throws ServerAccessException;
	

	@Create
	@MethodKey(1744)
	public void createTree(long parentOid,Name name ) throws ServerAccessException;

	/***
	 * read oid of the taskModel (this)
	 * @param nodeID current taskModel or taskTreeOfUsers
     */
	@Read
	@MethodKey(1877)
	long readTreeOID(long nodeID) throws ServerAccessException;
}
