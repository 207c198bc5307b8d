/*
 * Rebuilds the corporate design tree from an imported XML file. legacyCreateTree turns an
 * in-memory element with object ID 4500 into a Tree, and the types of child that tree accepts
 * depend on the style-sheet preview flag. legacyFillTree then looks up ID 4500, gives it a new
 * folder root and attaches the nodes read from the reader's corporateDesignRootFolder element,
 * using addNodeTree and createNode. An identifiable with ID 4500, such as the tree
 * legacyCreateTree builds, must exist before legacyFillTree runs.
 */
package com.calnolio.sarah.database.model.corporatedesign;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignApplicationFrame;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignFontResource;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignImageResource;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignPDFSettings;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.workspace.WorkspaceTranslationFinalizer;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class CorporateDesignLegacyImportHelper {
	/**
	 * Implementation class name in the imported XML that marks a folder; createNode rebuilds such
	 * elements as TaskableFolderNode instead of choosing a class by childType.
	 */
	private static final String FOLDER_CLASS_NAME = "com.calnolio.sarah.server.model.corporatedesign.CorporateDesignFolder";
	private static final String TASKABLE_FOLDER_CLASS_NAME = "com.calnolio.sarah.database.model.tree.TaskableFolderNode";
	/**
	 * Object ID of the one imported folder that legacyFillTree keeps as its own subtree, renamed
	 * and restyled.
	 */
	private static final int CORPORATE_DESIGN_FOLDER_OID = 4504;
	
	private CorporateDesignLegacyImportHelper() {
	}

	/**
	 * The element is local and only feeds the finalizer that creates the Tree; its
	 * AddableChildConfigs child is empty, and the types of child the tree accepts are set
	 * afterwards on the tree itself.
	 */
	public static Tree legacyCreateTree() {
		LNElement element = new LNElement("FakeTreeElement");

		UIName name = UIName.GLOBAL("Corporate Design");
		element.setAttribute("oid", XMLUtil.toString(4500L));
		element.setAttribute("name", XMLUtil.toString("Corporate Design"));
		element.setAttribute("iconID", XMLUtil.toString(Symbol.CORPORATEDESIGN_16.getIconID()));
		element.setAttribute("description", XMLUtil.toString(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Hier k\u00f6nnen Sie verschiedene Einstellungen vornehmen, z. B. f\u00fcr die Benutzeroberfl\u00e4che, das Erzeugen von PDF-Dokumenten etc."))));
		element.addChild(new LNElement("AddableChildConfigs"));

		final Tree tree = WorkspaceTranslationFinalizer.createFinalizer().createTree(element, name);
		if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
			//workspace -- root -- addable children config
			tree.setAddableChildrenConfig(AddableChildrenConfig.of(NodeIDs.STYLE_SHEET_NODE, NodeIDs.CORPORATE_DESIGN_FONT, NodeIDs.CORPORATE_DESIGN_IMAGE, NodeIDs.TASKABLE_FOLDER));
		} else {
			tree.setAddableChildrenConfig(AddableChildrenConfig.of(NodeIDs.CORPORATE_DESIGN_FONT, NodeIDs.CORPORATE_DESIGN_IMAGE, NodeIDs.TASKABLE_FOLDER));
		}

		return tree;
	}

	public static void legacyFillTree(XMLFileReader reader) {
		TaskableFolderNode node = new TaskableFolderNode((NameData) UIName.GLOBAL("Corporate Design"));
		((Tree) IdentifiableManager.current().getIdentifiableThrowRuntimeException(4500L)).setRoot(node);
		node.setSymbol(Symbol.FOLDER_ROOT_16);
		node.setRowFormatID(Resources.FORMAT_FOLDER_1_BLUE);
		
		// Created before any node is built and run only after the whole hierarchy is attached.
		XMLImportFinalizer finalizer = new XMLImportFinalizer("TreesHierarchyXMLSequence");
		
		for(LNElement element : (List<LNElement>) (List) reader.getRootLNElement().getChild("corporateDesignRootFolder").getChildren()) {
			// Example: a child with oid 4504 gets the standard folder row format, the folder icon
			// and the name Ressourcen, and is then added with its subtree. A child with any other
			// oid is not added itself; only its own children become direct children of the root.
			if (XMLUtil.getLong(element, "oid") == CORPORATE_DESIGN_FOLDER_OID) {
				element.setAttribute("rowFormatID", XMLUtil.toString(Resources.FORMAT_FOLDER_4_STANDARD));
				// createNode copies persistentIcon into iconID when the element names the folder
				// class.
				element.setAttribute("persistentIcon", XMLUtil.toString(Symbol.FOLDER_16.getIconID()));
				element.setAttribute("name", DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Ressourcen")));
				addNodeTree(node, element);
			} else {
				for(LNElement fontTree : (List<LNElement>) (List) element.getChildren()) {
					addNodeTree(node, fontTree);
				}
			}
		}
		
		finalizer.executeAllFinalizer();
	}
	
	/**
	 * Builds the node, attaches it, then recurses depth-first. Below this level only children
	 * tagged ChildElement are followed, while legacyFillTree passes every child of a top-level
	 * element.
	 */
	private static void addNodeTree(Node node, LNElement element) {
		Node currentNode = createNode(element);
		node.addChild(currentNode);
		for(LNElement child : (List<LNElement>) (List) element.getChildren("ChildElement")) {
			addNodeTree(currentNode, child);
		}
	}
	
	private static Node createNode(LNElement element) {
		Node currentNode = null;
		// Folder elements are rewritten in place, with javaClassName set to TaskableFolderNode and
		// iconID copied from persistentIcon, before PersistenceManager builds the node from them.
		if (Util.equals(XMLUtil.getString(element, "implementationClassName"), FOLDER_CLASS_NAME)) {
			element.setAttribute("javaClassName", XMLUtil.toString(TASKABLE_FOLDER_CLASS_NAME));
			element.setAttribute("iconID", element.getValue("persistentIcon"));
			currentNode = PersistenceManager.newNode(element);
		} else {
			final String type = XMLUtil.getString(element, "childType"); 
			
			// If type is null, the switch throws NullPointerException; any value not listed throws
			// IllegalArgumentException naming it.
			switch(type) {
				case "CORPORATE_DESIGN_FONT":
					currentNode = new CorporateDesignFontResource(element);
					break;
				case "CORPORATE_DESIGN_IMAGE":
					currentNode = new CorporateDesignImageResource(element);
					break;
				case "CORPORATE_DESIGN_APPLICATION":
					currentNode = new CorporateDesignApplicationFrame(element);
					break;
				case "CORPORATE_DESIGN_PDF":
					currentNode = new CorporateDesignPDFSettings(element);
					break;
				default:
					throw new IllegalArgumentException(String.format("Unknown Type: %s", type));
			}
		}
		return currentNode;
	}
}
