/*
 * Tree file node for a licensable DOM model file. It offers no addable children, tells the
 * licensable node manager when it is killed, and adds a license report to its panel data. Its main
 * task builds a licensed download: it reads the stored model file and parses it as XML, then
 * appends a LicenseKeys element listing the given licenses' serial IDs. It writes the result to a
 * temp file, registers that file with the current session's download manager, and notifies the
 * manager and model listeners.
 */
package com.calnolio.sarah.database.model.license;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.common.dom.base.io.DefaultDOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.DOMLicenseInformation;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.FileNode2;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class LicensableDOMFileNode extends FileNode2 {

	/**
	 * Class names of the client detail panel sections shown for this node, turned into section
	 * info by getDPSectionJavaClassNames.
	 */
	private static String[] DP_SECTION_CLASS_NAMES = {
			"com.calnolio.adam.client.sections.license.LicensableDOMFileNodeDPSection" };
	@SuppressWarnings("unused")
	private static int DEFAULT_SECTION_INDEX = 0;

	public LicensableDOMFileNode(String fileName) {
		super(fileName);
		handleDomainID();
	}

	public LicensableDOMFileNode(LNElement xml) {
		super(xml);
		handleDomainID();
	}

	/**
	 * Used by newInstance when the node is copied; like the public constructors it calls
	 * handleDomainID.
	 */
	private LicensableDOMFileNode() {
		super();
		handleDomainID();
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.LICENSABLE_DOM_FILE_NODE;
	}

	@Override
	@NotNull
	public Symbol getOriginSymbol() {
		return Symbol.LICENSABLE_NODE_16;
	}

	@Override
	protected void doKill(Set<OptionalStructureChangeHint> hints) {
		// The licensable node manager is notified before the inherited kill logic runs.
		ModelRoot.current().getLicensableNodeManager().licensableDomNodeKilled(this);
		super.doKill(hints);
	}

	@Override
	protected AddableChildrenConfig getAddableChildrenConfig() {
		// Nothing can be added beneath this node.
		return AddableChildrenConfig.empty();
	}

	@Override
	protected HierarchyElement newInstance(CopyContext context) {
		return new LicensableDOMFileNode();
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
		return DPSectionJavaClassNameInfo.create(DP_SECTION_CLASS_NAMES);
	}

	@NotNull
	@Override
	public Map<String, Object> getPanelData() {
		Map<String, Object> panelData = super.getPanelData();
		panelData.put("oid", this.getObjectID());
		panelData.put("key_type", UIText.DE("Lizenzierbare Datei"));
		// The report is built fresh by the manager on every panel request.
		panelData.put("licenseReport", ModelRoot.current().getLicensableNodeManager().createReportFor(this));
		return panelData;
	}

	@NotNull
	@SneakyThrows
	public String createLicensedFileDownload(final List<? extends LicenseNode> licenses) throws IOException {
		// With no licenses, nothing is embedded and the inherited plain download key is returned.
		if (licenses.isEmpty()) {
			return this.createDownloadKey();
		}
		// Serial IDs are collected in the order the licenses are given.
		List<String> serialIDs = new ArrayList<>();
		for (LicenseNode license : licenses) {
			serialIDs.add(license.getSerialID());
		}
		// Both the model tunnel and its stream wrapper are closed by try-with-resources, in
		// reverse order of opening.
		try (RByteTunnel modelTunnel = ModelRoot.current().getModelFileManager().readModelFile(getModelFile())) {
			try (InputStream sourceFile = JdkIoBridge.asJdkInputStream(modelTunnel)) {
				DefaultDOMXMLStreamHandler xmlStreamHandler = new DefaultDOMXMLStreamHandler();
				LNElement rootElement = xmlStreamHandler.loadElementFromStream(
						sourceFile,
						this.getModelFile().getModelFileName(),
						false
				);
				// The root element gains one LicenseKeys child holding every collected serial ID.
				rootElement.addChild(DOMLicenseInformation.getXMLElement("LicenseKeys", serialIDs));
				File tempFile = FileSupport.newTempFile(SarahPathes.getInstance().getTempDir(), "tempLicensedNode",
						"temp");
				try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile);) {
					// The file is saved with the version that was just loaded, so the licensed
					// copy keeps the source file's format.
					xmlStreamHandler.saveElementToStream(rootElement, fileOutputStream, xmlStreamHandler.getLastLoadedVersion(), this.getModelFile().getOriginalName());
					// The key is "download_" plus a freshly encoded UUID, so each call yields a
					// distinct key.
					String downloadKey = "download_" + DataUtils.createUUID().encode();
					// The cast throws ClassCastException if the current session is not a
					// CalnoLioClientSession.
					CalnoLioClientSession session = (CalnoLioClientSession) SessionManager.currentSession();
					session.getDownloadManager().createDownload(downloadKey, tempFile,
							FileSupport.enhanceFileName(getModelFile().getOriginalName()), true);
					// This runs only after the file is written and the download is registered; it
					// records the licensed node with the manager and then schedules a model edit
					// event.
					ModelRoot.current().getLicensableNodeManager().licensedNodeCreated(this, licenses);
					this.scheduleModelEditEvent();
					return downloadKey;
				}
			}
		}
	}

}
