// Stand-in for the maker's library com.calnolio.identifiable: ModelFile with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.util.modelfile;

public class ModelFile {

	public java.lang.String getOriginalName() {
		return null;
	}

	public long getOriginalFileSize() {
		return 0L;
	}

	public java.lang.String createDownloadKey() {
		return null;
	}

	public java.util.zip.Checksum getChecksum() {
		return null;
	}

	public Object getXMLElement(java.lang.String a0) {
		return null;
	}

	public java.lang.String getModelFileName() {
		return null;
	}

	public com.calnolio.base.io.bytes.RByteTunnel readModelFile() {
		return null;
	}

	public ln.base_data.i18n.UIText getFileAttributes() {
		return null;
	}

	public ModelFile(ln.xml.LNElement a0) {
	}
}
