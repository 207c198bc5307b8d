/*
 * Builds a fixed registry of tree node types for the "sarah" namespace, mapping each NodeID to a
 * NodeMetaInfo that carries its display name, symbol, creation user action, license module and a
 * few editability and parent flags. The constructor assembles every entry once through the
 * NodeMetaInfo builder and the toEntry helper, which keys each entry by the info's own node id.
 * Callers read the result through getNameSpace and getNodeMetaInfos, and nothing changes the map
 * after construction.
 */
package com.calnolio.sarah.client.tree.nodetype._implementation;

import com.calnolio.sarah.client.apps.action.CreateYouniversalAppNodeUserAction;
import com.calnolio.sarah.client.corporatedesign.CreateCorporateDesignResourceNodeUserAction;
import com.calnolio.sarah.client.report.CreateReportNodeUserAction;
import com.calnolio.sarah.client.task.CreateTaskNodeUserAction;
import com.calnolio.sarah.client.tree.CreateFileNodeUserAction;
import com.calnolio.sarah.client.tree.CreateUrlNodeUserAction;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoService;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Map;

import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

import static com.calnolio.lisa.license.LicenseModule.ADAM;
import static com.calnolio.lisa.license.LicenseModule.LN_BASIS;
import static ln.base_data.i18n.UIName.DE;
import static ln.base_data.i18n.UIName.GLOBAL;

public class SarahNodeMetaInfoService implements NodeMetaInfoService {
	/**
	 * Map.ofEntries makes this map unmodifiable, so put or remove calls on it throw
	 * UnsupportedOperationException. Its iteration order is unspecified, so consumers cannot rely
	 * on the order in which the entries are written below.
	 */
	private final Map<NodeID, NodeMetaInfo> nodeMetaInfos;

	/**
	 * Each entry picks exactly one way to create nodes: defaultUserAction, noUserAction, or
	 * userAction with a constructor reference to a dedicated creation action such as
	 * CreateReportNodeUserAction. Entries call symbolEditable(false), rowFormatEditable(false) or
	 * isParentIndependent(false) only where they need those flags set to false; the rest keep
	 * whatever the builder supplies.
	 */
	public SarahNodeMetaInfoService() {

		// Map.ofEntries throws IllegalArgumentException if two entries share a NodeID, so adding a
		// node type whose id is already listed fails at construction, and a null key or value
		// throws NullPointerException. Several ids share the same display name, such as the folder
		// types, which is allowed because only the keys must be unique.
		nodeMetaInfos = Map.ofEntries(
				toEntry(NodeMetaInfo.builder(NodeIDs.TASKABLE_FOLDER)
						.name(DE("Ordner"))
						.symbol(Symbol.FOLDER_16)
						.defaultUserAction()
						.licenseModule(LN_BASIS)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.LICENSE)
						.name(DE("Lizenz (bis 8.0)"))
						.symbol(Symbol.LICENSE_16)
						.defaultUserAction()
						.licenseModule(ADAM)
						.symbolEditable(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.NEW_LICENSE)
						.name(DE("Lizenz (8.1 bis 8.3)"))
						.symbol(Symbol.LICENSE2_16)
						.defaultUserAction()
						.licenseModule(ADAM)
						.symbolEditable(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.LICENSE9_0)
						.name(DE("Lizenz (9.0)"))
						.symbol(Symbol.LICENSE3_16)
						.defaultUserAction()
						.licenseModule(ADAM)
						.symbolEditable(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.LICENSE9_1)
						.name(DE("Lizenz (9.1)"))
						.symbol(Symbol.LICENSE4_16)
						.defaultUserAction()
						.licenseModule(ADAM)
						.symbolEditable(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.LICENSE10)
						.name(DE("Lizenz (ab 10)"))
						.symbol(Symbol.LICENSE4_16)
						.defaultUserAction()
						.licenseModule(ADAM)
						.symbolEditable(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.DESCRIPTION_FOLDER)
						.name(DE("Ordner"))
						.symbol(Symbol.FOLDER_16)
						.defaultUserAction()
						.licenseModule(LN_BASIS)
						.isParentIndependent(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.TASK_PROJECT_FOLDER)
						.name(DE("Ordner"))
						.symbol(Symbol.FOLDER_16)
						.defaultUserAction()
						.licenseModule(LN_BASIS)
						.isParentIndependent(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.REPORT)
						.name(DE("Bericht"))
						.symbol(Symbol.REPORT_16)
						.userAction(CreateReportNodeUserAction::new)
						.licenseModule(LN_BASIS)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.TEXT_DOCUMENT)
						.name(DE("Textdokument"))
						.symbol(Symbol.DOCUMENT_16)
						.defaultUserAction()
						.licenseModule(LN_BASIS)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.FILE)
						.name(DE("Datei"))
						.symbol(Symbol.FILE_16)
						.userAction(CreateFileNodeUserAction::new)
						.licenseModule(LN_BASIS)
						.symbolEditable(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.URL)
						.name(DE("URL"))
						.symbol(Symbol.URL_16)
						.userAction(CreateUrlNodeUserAction::new)
						.licenseModule(LN_BASIS)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.LINK)
						.name(DE("Link"))
						.symbol(Symbol.ARROW_RIGHT_16)
						.defaultUserAction()
						.licenseModule(LN_BASIS)
						.isParentIndependent(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.TASK)
						.name(DE("Aufgabe"))
						.symbol(Symbol.TASK_OPEN_16)
						.userAction(CreateTaskNodeUserAction::new)
						.licenseModule(LN_BASIS)
						.symbolEditable(false)
						.rowFormatEditable(false)
						.isParentIndependent(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.LICENSE11)
						.name(DE("Lizenz (ab Ledgerly 11 LTS)"))
						.symbol(Symbol.LICENSE2_16)
						.defaultUserAction()
						.licenseModule(ADAM)
						.symbolEditable(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.CORPORATE_DESIGN_APPLICATION_FRAME)
						.name(DE("Anwendungsfenster"))
						.symbol(Symbol.VIEW_DETAIL_LEFT_16)
						.noUserAction()
						.licenseModule(LN_BASIS)
						.isParentIndependent(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.CORPORATE_DESIGN_PDF_SETTINGS)
						.name(DE("PDF-Dokumente"))
						.symbol(Symbol.CORPORATEDESIGN_PDFSETTINGS_16)
						.noUserAction()
						.licenseModule(LN_BASIS)
						.isParentIndependent(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.CORPORATE_DESIGN_FONT)
						.name(DE("TrueType-Schriftart"))
						.symbol(Symbol.LABEL_16)
						.userAction(CreateCorporateDesignResourceNodeUserAction::new)
						.licenseModule(LN_BASIS)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.CORPORATE_DESIGN_IMAGE)
						.name(DE("Grafik"))
						.symbol(Symbol.IMAGE_16)
						.userAction(CreateCorporateDesignResourceNodeUserAction::new)
						.licenseModule(LN_BASIS)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.DESCRIPTION)
						.name(DE("Beschreibung"))
						.symbol(Symbol.NOTE_16)
						.defaultUserAction()
						.licenseModule(LN_BASIS)
						.isParentIndependent(false)
						.build()),
				toEntry(NodeMetaInfo.builder(NodeIDs.YOUNIVERSAL_APP_NODE)
						.name(GLOBAL("Youniversal App"))
						.symbol(Symbol.DATABASE_16)
						.userAction(CreateYouniversalAppNodeUserAction::new)
						.licenseModule(ADAM)
						.build())
		);
	}

	/**
	 * Returns the same constant on every call; it is not derived from the map contents.
	 */
	@Override
	public String getNameSpace() {
		return "sarah";
	}

	/**
	 * Returns the internal map itself rather than a copy, which works because the map cannot be
	 * modified; a caller that needs a different set of entries must build its own map.
	 */
	@Override
	public Map<NodeID, NodeMetaInfo> getNodeMetaInfos() {
		return nodeMetaInfos;
	}

	/**
	 * Keys each info by its own getNodeId, so the key and the id inside the value can never
	 * disagree; a null node id makes Map.entry throw NullPointerException.
	 */
	@NotNull
	private Map.Entry<NodeID, NodeMetaInfo> toEntry(@NotNull final NodeMetaInfo nodeMetaInfo) {
		return Map.entry(nodeMetaInfo.getNodeId(), nodeMetaInfo);
	}
}
