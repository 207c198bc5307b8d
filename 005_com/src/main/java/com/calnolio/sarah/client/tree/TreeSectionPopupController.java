/*
 * Builds the context menu for a tree section and opens file nodes on Enter or double click.
 * createUserActionSelection looks up a NodeInfoContainer for each selected node and wraps them in
 * a TreeSectionSelection. fillUserActionList reads that selection to add navigation,
 * controller-supplied, new-node, clipboard, sort, delete and properties actions, with most of them
 * gated on the write permission for treeOid. The nested TreeSectionSelection answers the base
 * class's per-node cut, delete, copy and paste questions from the same map.
 * LinkNavigationActionBuilder adds go-to actions between link nodes and their owners.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.apps.action.ShowAppDetailsUserAction;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.misc.GroupReportDataFilePasteUserAction;
import com.calnolio.sarah.client.misc.HierarchyElementPopupController;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.symbol.FileSymbolInformation;
import ln.base_data.other.symbol.MultiSymbolInformation;
import ln.base_data.other.symbol.SymbolInformationUtil;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates and handles the user actions of the popup menu of a tree section.
 * The operations are triggered by the corresponding user actions on the underlying {@link ExplorerTreeViewModel tree}.
 */
public class TreeSectionPopupController extends HierarchyElementPopupController<TreeSectionPopupController.TreeSectionSelection>
{
	/** the view configuration to show properties */
	private AppFrameViewConfig appFrameViewConfig;

	/**
	 * OID of the tree shown by this section. A negative value marks the tree as unknown, and
	 * openFileNode then skips its permission check.
	 */
	private long treeOid;

	/**
	 * @param viewModel the underlying tree view model
	 * @param context the explorer context, also providing the view configuration
	 * @param treeOid the underlying tree OID, or a negative value
	 */
	public TreeSectionPopupController(ExplorerTreeViewModel viewModel, ExplorerContext context, long treeOid)
	{
		super(context, viewModel);
		// Read once from the context, because the properties action in fillUserActionList needs it
		// for every menu that is built.
		this.appFrameViewConfig = context.getAppFrameViewConfig();
		this.treeOid = treeOid;
	}

	/**
	 * Open file of file node on enter
	 */
	@Override
	protected boolean handleEnter(LNTreeTableCell cell)
	{
		// Returns true only if the cell held a file or multi symbol node with a known extension
		// and a download was started.
		return openFileNode(cell);
	}

	/**
	 * Open file of file node on double click
	 */
	@Override
	protected boolean handlePostSelectionDoubleClick(LNTreeTableCell cell)
	{
		return openFileNode(cell);
	}

	/**
	 * Delete action over all selected objects. The tree type comes from the interacted cell's tree
	 * info and is null when that info is missing. It is enabled only when the caller's flag and
	 * the selection's own delete check both hold.
	 */
	private UserAction createDeleteUserAction2(TreeSectionSelection selection, boolean enabledIfPermitted)
	{
		NodeInfoContainer.TreeInfo treeInfo = selection.interactedCellInfo.getTreeInfo();
		UserAction result = new DeleteNodeUserAction(getUIContext(), Arrays.asList(selection.getSelectedObjects()), true,
				(treeInfo != null) ? treeInfo.getTreeType() : null);
		result.setEnabled(enabledIfPermitted && selection.isDeleteActionEnabled());
		return result;
	}

	/**
	 * Override to add additional selection specific information. If you even need more informations on the selection than fetched
	 * by this method, you have to override it instead.
	 */
	@Override
	protected TreeSectionSelection createUserActionSelection(LNTreeTableContext context)
	{
		// A null map ends with a null selection, and fillUserActionList then adds nothing.
		Map<IdentifiableView, NodeInfoContainer> map = getIdentifiableViewNodeInfoContainerMap(context);
		if (null == map)
		{
			return null;
		}

		// The interacted cell's node may be absent from the map; without its info no selection is
		// made.
		NodeInfoContainer interactedCellInfo = map.get(context.getInteractedCell().getNode());
		if(interactedCellInfo == null){
			return null;
		}
		
		return new TreeSectionSelection(context.getSelection(), interactedCellInfo, map);
	}

	/**
	 * Casts every selected node to IdentifiableView, so a node of any other type throws
	 * ClassCastException. The list keeps selection order and is handed to
	 * TreeSectionDetailPanelController.getNodeInfoContainerMap.
	 */
	@Nullable
	protected static Map<IdentifiableView, NodeInfoContainer> getIdentifiableViewNodeInfoContainerMap(LNTreeTableContext context)
	{
		List<IdentifiableView> objects = new ArrayList<>();
		for (Object node : context.getSelection().getSelectedNodes())
		{
			objects.add((IdentifiableView) node);
		}
		return TreeSectionDetailPanelController.getNodeInfoContainerMap(objects);
	}

	/**
	 * Fills this tree table model with user actions. Extend and overwrite this to add or change user actions to this tree table.
	 */
	@Override
	protected void fillUserActionList(UserActionList list, LNTreeTableContext context, @Nullable TreeSectionSelection tnSelection)
	{
		// With no selection (see createUserActionSelection) the menu stays empty.
		if (null == tnSelection)
		{
			return;
		}

		TreeDataNode selectedNode = tnSelection.getCurrentNode();

		// Computed once and reused for every gated action below; subclasses may override the
		// check.
		boolean isTreeModificationPermitted = isTreeModificationPermitted(selectedNode);

		// Link navigation comes first; the builder returns null unless exactly one node is
		// selected.
		list.addAll(new LinkNavigationActionBuilder().createUserActionList(tnSelection, tnSelection.interactedCellInfo,
				getUIContext()));
		list.addSeparator();

		// Optional controller whose class is named by the node info and created by reflection. It
		// is null when none is configured or it cannot be loaded.
		AdditionalUserActionListController additionalUserActionListController = createAdditionalUserActionListController(tnSelection.interactedCellInfo);
		if (additionalUserActionListController != null)
		{
			list.addAll(additionalUserActionListController
				.createUserActionList(tnSelection, tnSelection.interactedCellInfo, getUIContext()));
			list.addSeparator();
		}

		// TreeSectionSelection.isNewActionable reports true only when the interacted cell has
		// creation configs.
		if (isTreeModificationPermitted && tnSelection.isNewActionEnabled())
		{
			list.addChildren(createNewNodeUserActionList(tnSelection));
		}

		list.add(createCutUserAction(tnSelection, isTreeModificationPermitted && isCutAllowed()));
		list.add(createCopyUserAction(tnSelection));
		list.add(createCopyAsHyperlinkAction(tnSelection));
		// Exactly one paste action is chosen by the current node's delegate class: assignment
		// table folders and document folders get their bulk paste actions, and anything else gets
		// the generic paste. Each is enabled only when paste is allowed and the tree is writable.
		if (isAssignmentTableFolder(tnSelection))
		{
			list.add(createAssignmentTablePasteAllUserAction(selectedNode,
				tnSelection.isPasteActionEnabled() && isTreeModificationPermitted));
		}
		else if (isDocumentFolder(tnSelection))
		{
			list.add(createDataFileElementsPasteAllUserAction(tnSelection.getCurrentNode(),
					tnSelection.isPasteActionEnabled() && isTreeModificationPermitted));
		}
		else
		{
			list.add(createPasteUserAction(selectedNode, tnSelection.isPasteActionEnabled() && isTreeModificationPermitted));
		}

		// Every selected node must be taskable. allTaskable returns true for an empty array.
		if (isTreeModificationPermitted && allTaskable(tnSelection.getSelectedNodes()))
		{
			list.add(createAddTaskableUserAction(Arrays.asList(tnSelection.getSelectedNodes()), true));
		}

		if (!tnSelection.isMultiNodeSelection())
		{
			// Offered for a single node that is not itself a link node and only for paste type 1.
			// The && order means the clipboard is read by canPasteAsHyperlinks only after the
			// hyperlink-paste flag and the permission have passed.
			if (!"com.calnolio.sarah.database.model.tree.LinkNode".equals(selectedNode.getDelegateClass())
					&& tnSelection.getPastetype() == 1)
			{
				list.add(createPasteAsHyperlinkAction(selectedNode,
					tnSelection.isPasteOfHyperlinksAllowed() && isTreeModificationPermitted && canPasteAsHyperlinks(tnSelection)));
			}
		}

		list.add(createSortChildrenUserAction(tnSelection, true, isTreeModificationPermitted));

		list.add(createDeleteUserAction2(tnSelection, isTreeModificationPermitted && isCutAllowed()));

		list.addSeparator();

		// The constructor flag combines write permission with write access to a link target's
		// tree. The separate enabled state needs the node to be customizable and properties to be
		// enabled.
		UserAction details = new SarahUserActions.ShowNodePropertiesUserAction(getUIContext(), appFrameViewConfig, selectedNode,
				tnSelection.interactedCellInfo.getPropertiesDialogGeneratorJavaClassName(),
				isTreeModificationPermitted && isTreeAccessible(selectedNode));
		details.setEnabled(tnSelection.interactedCellInfo.isCustomizable() && tnSelection.isPropertiesEnabled());
		list.add(details);

		// Shown only for a single selection of the node with ID YOUNIVERSAL_APP_NODE, and only
		// when the current user holds VIEW_APP_DETAILS.
		if (!tnSelection.isMultiNodeSelection()
				&& NodeIDs.YOUNIVERSAL_APP_NODE.equals(tnSelection.getCurrentNode().getNodeID())
				&& com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.VIEW_APP_DETAILS))
		{
			list.add(new ShowAppDetailsUserAction(getUIContext(), tnSelection.getCurrentNode().getObjectID()));
		}
	}

	/**
	 * Builds the tree permission from treeOid with the flag true and asks the current security
	 * manager for it.
	 */
	protected boolean isTreeModificationPermitted(TreeDataNode selectedNode) {
		return com.calnolio.permission.SecurityManager.current()
				.hasPermission(SarahPermissions.TreePermissions.create(treeOid, true));
	}

	/**
	 * Delegates to the node type's meta info. Any exception falls back to a disabled placeholder
	 * labelled with the node ID, which is visible only in a development environment and whose
	 * execution throws UnsupportedOperationException.
	 */
	protected AbstractUserAction createUserAction(NodeCreationConfig nodeCreationConfig)
	{
		NodeID nodeID = nodeCreationConfig.getNodeID();
		try {
			return NodeMetaInfo.getNodeMetaInfo(nodeID).createUserAction(getUIContext(), nodeCreationConfig);
			
		} catch (Exception e) {
			System.out.println("Cause: " + e);
			e.printStackTrace();

			AbstractUserAction result = new ClientUserAction(getUIContext(), (Data) Text.valueOf("Action not found: " + nodeID)) {
				@Override
				protected void doExecute(ActionEvent event) {
					throw new UnsupportedOperationException("snh - not implemented yet: execute");
				}
			};
			
			// only show in Development Environment
			result.setVisible(DevelopmentServiceUtil.isDevelopmentEnvironment());
			// never enabled
			result.setEnabled(false);
			
			return result;
		}
	}

	/**
	 * For a link node, checks write permission on the tree that holds its owner. Any other node
	 * counts as accessible, and so does a link whose owner has no info or no tree info.
	 */
	private boolean isTreeAccessible(TreeDataNode node)
	{
		if ((Object) node instanceof LinkTreeDataNode)
		{
			TreeDataNode target = ((LinkTreeDataNode) (Object) node).getOwner();
			NodeInfoContainer infoContainer = TreeSectionDetailPanelController.getNodeInfoContainer(target);
			if (infoContainer != null)
			{
				NodeInfoContainer.TreeInfo treeInfo = infoContainer.getTreeInfo();
				if (treeInfo != null)
				{
					return com.calnolio.permission.SecurityManager.current()
							.hasPermission(SarahPermissions.TreePermissions.create(treeInfo.getTreeOID(), true));
				}
			}
		}

		return true;
	}

	/**
	 * Compares the current node's delegate class name with one fixed class name.
	 */
	private boolean isAssignmentTableFolder(TreeSectionSelection tnSelection)
	{
		String folderName = "com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTableFolder";
		return Util.equals(tnSelection.getCurrentNode().getDelegateClass(), folderName);
	}

	/**
	 * True for either of two document folder delegate class names.
	 */
	private boolean isDocumentFolder(TreeSectionSelection tnSelection)
	{
		String folderName1 = "com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder";
		String folderName2 = "com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSourceFolder";
		return (Util.equals(tnSelection.getCurrentNode().getDelegateClass(), folderName1) 
				|| Util.equals(tnSelection.getCurrentNode().getDelegateClass(), folderName2));
	}

	/**
	 * The enable condition is passed to the action, which computes its own enabled state from it.
	 */
	private UserAction createAssignmentTablePasteAllUserAction(TreeDataNode selectedNode, boolean enableCondition)
	{
		UserAction pasteUserAction = new GroupReportDataFilePasteUserAction.AssignmentTablePasteAllUserAction(getUIContext(),
				selectedNode, enableCondition);
		pasteUserAction.setEnabled(pasteUserAction.isEnabled());
		return pasteUserAction;
	}

	private UserAction createDataFileElementsPasteAllUserAction(TreeDataNode selectedNode, boolean enableCondition)
	{
		UserAction pasteUserAction = new GroupReportDataFilePasteUserAction.DataFileElementsPasteAllUserAction(getUIContext(),
				selectedNode, enableCondition);
		pasteUserAction.setEnabled(pasteUserAction.isEnabled());
		return pasteUserAction;
	}

	/**
	 * Rejects the paste if any clipboard node is the target or one of its ancestors, found by
	 * walking parent links up to the root. Unless the target is a taskable folder node, it also
	 * rejects a node that the selection accepts under neither paste type 1 nor 2. Example: if the
	 * clipboard holds A and the target is C with parents B then A, the walk visits C, B, A,
	 * matches A and returns false.
	 */
	private boolean canPasteAsHyperlinks(TreeSectionSelection tnSelection)
	{
		IdentifiableViewArrayClipboardContent clipboardContent = IdentifiableViewArrayClipboardContent.fromClipboard();
		assert clipboardContent != null;

		TreeDataNode targetNode = tnSelection.getCurrentNode();

		for (IdentifiableView node : clipboardContent.getArray())
		{
			// a node must not be pasted as hyperlink into itself or one of its descendants
			TreeDataNode n = targetNode;
			do
			{
				if (n.equals(node))
				{
					return false;
				}
			}
			while ((n = n.getParent()) != null);

			// A taskable folder target skips the type check and accepts any node that passed the
			// ancestor walk.
			if (!targetNode.getDelegateClass().equals("com.calnolio.sarah.database.model.tree.TaskableFolderNode"))
			{
				if (!tnSelection.isPastable(targetNode, (TreeDataNode) node, (byte) 1)
						&& !tnSelection.isPastable(targetNode, (TreeDataNode) node, (byte) 2))
				{
					return false;
				}
			}
		}

		return true;
	}

	private boolean isCutAllowed()
	{
		return true;
	}

	/**
	 * Reflection requires a no-argument constructor. Loading or instantiation failures are logged
	 * as fatal and yield null, so the menu is still built without the extra actions.
	 */
	@Nullable
	private AdditionalUserActionListController createAdditionalUserActionListController(@NotNull NodeInfoContainer interactedCellInfo)
	{
		try
		{
			String controllerJavaClassName = interactedCellInfo.getAdditionalUserActionListControllerJavaClassName();
			if (controllerJavaClassName == null)
			{
				return null;
			}
			return (AdditionalUserActionListController) Class.forName(controllerJavaClassName).newInstance();
		}
		catch (InstantiationException | IllegalAccessException | ClassNotFoundException e1)
		{
			Logger.fatal(e1);
			return null;
		}
	}

	/**
	 * Each config is given the current node as parent before its action is built. Separator
	 * markers become separators, and configs whose node type has no user action are skipped.
	 */
	private UserActionList createNewNodeUserActionList(TreeSectionSelection tnSelection)
	{
		List<NodeCreationConfig> nodeCreationConfigs = tnSelection.interactedCellInfo.getCreationConfigs();
		UserActionList list = new UserActionList(UIText.DE("Neu"), LNKeyStroke.NEW);
		for (NodeCreationConfig config : nodeCreationConfigs)
		{
			config.updateParentNode(tnSelection.getCurrentNode());

			if (config.getNodeID().equals(NodeIDs.SEPARATOR_MARKER))
			{
				list.addSeparator();
			}
			else if (NodeMetaInfo.getNodeMetaInfo(config.getNodeID()).hasUserAction())
			{
				list.add(createUserAction(config));
			}
		}
		return list;
	}

	private boolean allTaskable(TreeDataNode[] selectedNodes)
	{
		for (TreeDataNode node : selectedNodes)
		{
			if (!node.isTaskable())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Resolves a link to its owner, then requires file or multi symbol information and a known
	 * file extension before starting the download. When treeOid is negative the file opens as
	 * enabled without a permission check. Excel report nodes are flagged for the starter by an
	 * exact delegate class match.
	 */
	private boolean openFileNode(LNTreeTableCell cell)
	{
		if (cell.getNode() instanceof TreeDataNode)
		{
			TreeDataNode treeDataNode = (TreeDataNode) cell.getNode();

			if ((Object) treeDataNode instanceof LinkTreeDataNode)
			{
				treeDataNode = ((LinkTreeDataNode) (Object) treeDataNode).getOwner();
			}

			Symbol symbol = treeDataNode.getSymbol();

			if (!(symbol.getSymbolInformation() instanceof FileSymbolInformation)
				&& !(symbol.getSymbolInformation() instanceof MultiSymbolInformation))
			{
				return false;
			}

			String fileExtension = SymbolInformationUtil.getFileExtension(symbol);
			if (fileExtension == null)
			{
				return false;
			}

			boolean enabled = true;

			if (treeOid >= 0)
			{
				// tree may be known here
				enabled = isTreeModificationPermitted(treeDataNode);
			}

			boolean isExcel = false;
			if (treeDataNode.getDelegateClass().equals("com.calnolio.summa.database.model.excel.reporting.ExcelReportNode"))
			{
				isExcel = true;
			}

			new FileNodeDownloadAndStarter(getUIContext(), treeDataNode, fileExtension).execute(enabled, isExcel);
			return true;
		}
		return false;
	}

	/**
	 * Fetches the bridge singleton inside doPrivileged, so the lookup runs with this class's own
	 * permissions rather than those of the callers on the stack.
	 */
	private static SarahAccessBridge getAccessBridge()
	{
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	/**
	 * Handles a single selected node only. A link node gets a go-to-original action; any other
	 * node gets a submenu with one go-to action per link pointing at it.
	 */
	private static final class LinkNavigationActionBuilder implements AdditionalUserActionListController
	{
		private static class NavigateToLinkAction extends ClientUserAction
		{
			private LinkTreeDataNode targetNode;

			NavigateToLinkAction(UIContext uiContext, LinkTreeDataNode targetNode, @NotNull Data label)
			{
				super(uiContext, label);
				this.targetNode = targetNode;
			}

			/**
			 * Invoked when action occurs
			 */
			@Override
			protected void doExecute(ActionEvent actionEvent)
			{
				// Navigates within the link's own tree section by object ID, using the link's name
				// as the label.
				getUIContext()
					.navigateTo(new ObjectIDNavigationPoint(this.targetNode.getTreeSectionKey(), this.targetNode.getNameData(),
						this.targetNode.getObjectID()));
			}
		}

		private static class NavigateToOriginalAction extends ClientUserAction
		{
			private LinkTreeDataNode targetNode;

			NavigateToOriginalAction(UIContext uiContext, LinkTreeDataNode targetNode)
			{
				super(uiContext, UIText.DE("Gehe zu Original"));
				this.targetNode = targetNode;
			}

			/**
			 * Invoked when action occurs
			 */
			@Override
			protected void doExecute(ActionEvent actionEvent)
			{
				// Resolves the owner's internal URL through the access bridge. If no navigation
				// point is found, nothing happens; otherwise the point is renamed to the link's
				// name before navigating.
				NavigationPoint target = getAccessBridge().loadNavigationPoint(getUIContext(), InternalURL.create(this.targetNode
					.getOwner().getObjectID()).toString());

				if (target != null)
				{
					target.setName(targetNode.getNameData());
					getUIContext().navigateTo(target);
				}
			}
		}

		@Override
		public UserActionList createUserActionList(TreeDataNodeSelection tnSelection, NodeInfoContainer interactedCellInfo,
				UIContext uiContext)
		{
			TreeDataNode[] selectedNodes = tnSelection.getSelectedNodes();
			// With zero or several nodes selected, the result is null rather than an empty list.
			if (selectedNodes.length != 1)
			{
				return null;
			}

			UserActionList list = new UserActionList(UIText.NIL);

			TreeDataNode interacted = selectedNodes[0];
			if (Util.equals(interacted.getDelegateClass(), "com.calnolio.sarah.database.model.tree.LinkNode"))
			{
				list.add(new NavigateToOriginalAction(uiContext, (LinkTreeDataNode) (Object) interacted));
			}
			else
			{
				// The links pointing at this node come from its node info. If there are none, an
				// empty list is returned and no submenu is added.
				Set<LinkTreeDataNode> linkNodes = interactedCellInfo.getLinkNodeSet();
				if (linkNodes.isEmpty())
				{
					return list;
				}

				List<LinkTreeDataNode> linkTreeNodes = new ArrayList<>();
				UserActionList goToLinkList = new UserActionList(UIText.DE("Gehe zu Verknüpfung"));

				for (LinkTreeDataNode linkNode : linkNodes)
				{
					// Each link is replaced by its representant found in its own tree's data
					// model, which is loaded once per link, so the labels reflect that tree's
					// paths.
					TreeDataModel dataModel = (TreeDataModel) DataModelAccess.get(TreeDMG.class,
							new ObjectDataModelGeneratorParameter(TreeDMG.class, linkNode.getTreeOID()));
					linkTreeNodes.add((LinkTreeDataNode) (Object) dataModel.getRoot().searchFirstRepresentant(linkNode.getObjectID()));
				}

				// Labels are rebuilt on every comparison and compared ignoring case, so "Root ->
				// a" sorts before "Root -> B".
				linkTreeNodes.sort((o1, o2) ->
					buildPathLabel(o1).compareToIgnoreCase(buildPathLabel(o2))
				);

				for (LinkTreeDataNode linkNode : linkTreeNodes)
				{
					goToLinkList.add(new NavigateToLinkAction(uiContext, linkNode, Text.valueOf(buildPathLabel(linkNode))));
				}
				list.addChildren(goToLinkList);
			}
			return list;
		}

		/**
		 * Joins the names of path[0] to path[length-2] with " -> " and then appends the link's own
		 * name. Example: a path array [X, Y, L] gives "X -> Y -> " followed by the link's name. A
		 * one-element path gives only the name.
		 */
		private String buildPathLabel(LinkTreeDataNode linkNode)
		{
			TreeDataNode[] path = linkNode.getPathToRoot();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < path.length - 1; i++)
			{
				sb.append(path[i].getName()).append(" -> ");
			}
			sb.append(linkNode.getName());
			return sb.toString();
		}

	}

	/**
	 * Cut, delete and copy look up each node's own info in the map and refuse nodes missing from
	 * it. New, hyperlink paste and paste consult only the interacted cell's info.
	 */
	public static class TreeSectionSelection extends TreeDataNodeSelection
	{
		@NotNull
		protected final NodeInfoContainer interactedCellInfo;
		@NotNull
		private final Map<IdentifiableView, NodeInfoContainer> nodeInfoContainers;

		protected TreeSectionSelection(LNTreeTableSelection selection, @NotNull NodeInfoContainer interactedCellInfo,
				@NotNull Map<IdentifiableView, NodeInfoContainer> nodeInfoContainers)
		{
			super(selection);
			this.interactedCellInfo = interactedCellInfo;
			this.nodeInfoContainers = nodeInfoContainers;
		}

		@Override
		protected boolean isNewActionable(TreeDataNode selectedNode)
		{
			// Only the interacted cell's creation configs count here, not the given node.
			return !this.interactedCellInfo.getCreationConfigs().isEmpty();
		}

		@Override
		protected boolean isRenamable(TreeDataNode selectedNode)
		{
			return true;
		}

		@Override
		protected boolean isCuttable(TreeDataNode node)
		{
			NodeInfoContainer nodeInfoContainer = this.nodeInfoContainers.get(node);
			return nodeInfoContainer != null && nodeInfoContainer.isCuttable();
		}

		@Override
		protected boolean isDeletable(TreeDataNode node)
		{
			NodeInfoContainer nodeInfoContainer = this.nodeInfoContainers.get(node);
			return nodeInfoContainer != null && nodeInfoContainer.isDeletable();
		}

		@Override
		protected boolean isCopyable(TreeDataNode node)
		{
			NodeInfoContainer nodeInfoContainer = this.nodeInfoContainers.get(node);
			return nodeInfoContainer != null && nodeInfoContainer.isCopyable();
		}

		@Override
		protected boolean isCopyableAsHyperlink(TreeDataNode selectedNode)
		{
			return true;
		}

		@Override
		protected boolean isPasteOfHyperlinksAllowed()
		{
			return interactedCellInfo.isPasteOfHyperlinksAllowed();
		}

		/**
		 * A paste needs four things: creation configs on the interacted cell, a node ID on the
		 * pasted node (its owner for links), node type support for pasteType, and a config with
		 * the same node ID. An assistant node is also accepted where an app node could be created.
		 * Example: with configs [APP_NODE], pasting an ASSISTANT node whose type supports the
		 * paste type returns true.
		 */
		@Override
		protected boolean isPastable(TreeDataNode targetNode, TreeDataNode pasteNode, byte pasteType)
		{
			List<NodeCreationConfig> configs = interactedCellInfo.getCreationConfigs();
			if (configs.isEmpty())
			{
				return false;
			}

			if ((Object) pasteNode instanceof LinkTreeDataNode)
			{
				pasteNode = ((LinkTreeDataNode) (Object) pasteNode).getOwner();
			}

			NodeID nodeID = pasteNode.getNodeID();
			if (nodeID == null)
			{
				return false;
			}

			if (!NodeMetaInfo.getNodeMetaInfo(nodeID).isPasteTypeSupported(pasteType))
			{
				return false;
			}

			boolean isAssistantNodePaste = nodeID.equals(NodeIDs.ASSISTANT);
			for (NodeCreationConfig config : configs)
			{
				if (config.getNodeID().equals(nodeID))
				{
					return true;
				}
				else if (isAssistantNodePaste && config.getNodeID().equals(NodeIDs.APP_NODE))
				{
					return true;
				}
			}

			return false;
		}
	}
}
