/*
 * Builds the PDF print actions for a single selected tree node by wrapping it in one
 * CreateBookDocumentSource per locale. URL and FILE nodes, and selections of more than one node,
 * get an empty action list. Link nodes are printed through their owner. Subclasses choose the
 * locales and the title provider by overriding the two protected factory methods.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.pdf.action.PDFUserActionList;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.sarah.client.misc.CreateBookDocumentSource;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_util.Util;

public class ChapterAdditionalUserActionListController implements AdditionalUserActionListController {

	/**
	 * Created on first use by getTitleProvider and then shared by every document source this
	 * controller builds.
	 */
	private CreateBookDocumentSource.DocumentTitleProvider titleProvider;

	@Override
	public UserActionList createUserActionList(TreeDataNodeSelection selection, NodeInfoContainer nodeInfo,
			UIContext uiContext) {
		return createPDFUserActionList(selection, nodeInfo, uiContext, false);
	}

	/**
	 * Creates a user action list for the supplied selection.
	 * 
	 * @param selection
	 *            the current node selection (available for more complex cases)
	 * @param nodeInfo
	 *            information about selected nodes, including the current node
	 * @param printWithReferences
	 *            Flag whether the PDF shall contain references or not
	 * @return the user action list
	 */
	public UserActionList createPDFUserActionList(TreeDataNodeSelection selection, NodeInfoContainer nodeInfo,
			UIContext uiContext, boolean printWithReferences) {

		// URL and FILE nodes have no printable content, so no actions are offered for them.
		if (Util.equals(selection.getCurrentNode().getNodeID(), NodeIDs.URL)
				|| Util.equals(selection.getCurrentNode().getNodeID(), NodeIDs.FILE)) {
			return UserActionList.EMPTY_USER_ACTION_LIST;
		}

		TreeDataNode[] nodes = selection.getSelectedNodes();
		// More than one selected node yields no actions; only a single node can be printed.
		if (nodes.length > 1)
			return UserActionList.EMPTY_USER_ACTION_LIST;

		TreeDataNode treeDataNode = nodes[0];
		// A link node is replaced by its owner, so the document is built from the linked content
		// rather than from the link.
		if(treeDataNode instanceof LinkTreeDataNode) {
			treeDataNode = ((LinkTreeDataNode) treeDataNode).getOwner();
		}else {
			treeDataNode = nodes[0];
		}
		UILocale[] localesForChapterPrinting = getUILocales(treeDataNode, uiContext);
		// A single locale passes one source directly; several locales are passed as a map keyed by
		// locale.
		if (localesForChapterPrinting.length == 1) {
			MediaDocumentSource documentSource = new CreateBookDocumentSource(uiContext, treeDataNode,
					localesForChapterPrinting[0], getTitleProvider());
			return new PDFUserActionList.PDFUserActionListBuilder(uiContext)
					.setMediaDocumentSources(documentSource)
					.setPrintWithReferences(printWithReferences)
					.build();
		} else {
			Map<UILocale, MediaDocumentSource> map = createDocumentSources(uiContext, treeDataNode,
					localesForChapterPrinting);
			return new PDFUserActionList.PDFUserActionListBuilder(uiContext)
					.setMediaDocumentSources(map)
					.setPrintWithReferences(printWithReferences)
					.build();
		}
	}

	private Map<UILocale, MediaDocumentSource> createDocumentSources(UIContext uiContext, TreeDataNode rootNode,
			UILocale[] locales) {
		// LinkedHashMap keeps the order of the locale array for the offered documents.
		Map<UILocale, MediaDocumentSource> map = new LinkedHashMap<>();
		for (UILocale locale : locales) {
			map.put(locale, new CreateBookDocumentSource(uiContext, rootNode, locale, getTitleProvider()));
		}
		return map;
	}

	/**
	 * @return an array of locales to be used to create pdf documents, one
	 *         document per locale.
	 */
	protected UILocale[] getUILocales(TreeDataNode selectedNode, UIContext uiContext) {
		// The default is German only, which takes the single-source branch; override this to print
		// several languages.
		return new UILocale[] { UILocale.German };
	}
	
	protected CreateBookDocumentSource.DocumentTitleProvider createDocumentTitleProvider() {
		return new CreateBookDocumentSource.DefaultDocumentTitleProvider();
	}

	private CreateBookDocumentSource.DocumentTitleProvider getTitleProvider() {
		// Because of this check, createDocumentTitleProvider runs at most once per controller
		// instance.
		if (titleProvider == null) {
			titleProvider = createDocumentTitleProvider();
		}
		return titleProvider;
	}
}
