// Stand-in for the maker's library com.calnolio.common: DOMImportExportHandler with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.node;

public class DOMImportExportHandler {

	public static com.calnolio.common.dom.base.node.DOMImportExportHandler createHandlerForDOMExecution() {
		return null;
	}

	public Object loadWithoutLicenseChecking(java.io.ByteArrayInputStream a0, com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler a1, java.lang.String a2) throws java.io.IOException {
		return null;
	}

	public Object loadWithoutLicenseChecking(java.io.File a0, com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler a1) throws java.io.IOException {
		return null;
	}

	public Object save(com.calnolio.common.dom.taskmanagement.elements.TaskManagement a0, java.io.ByteArrayOutputStream a1, com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler a2, java.lang.Object a3, java.lang.String a4) throws java.io.IOException {
		return null;
	}

	public Object save(com.calnolio.common.dom.taskmanagement.elements.TaskManagement a0, java.io.File a1, com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler a2, java.lang.Object a3) throws java.io.IOException {
		return null;
	}

	public Object load(java.io.File a0, com.calnolio.common.dom.dashboard.xml.DashboardXMLStreamHandler a1) {
		return null;
	}

	public Object load(java.io.File a0, com.calnolio.common.dom.stylesheet.xml.StyleSheetXMLStreamHandler a1) {
		return null;
	}
}
