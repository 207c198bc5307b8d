// Stand-in for the maker's library com.calnolio.lisa.util: name and size of a file offered for download.
package com.calnolio.lisa.util.filehandling;

public class FileInfo implements java.io.Serializable {

	private final String fileName;
	private final long size;

	public FileInfo(String fileName, long size) {
		this.fileName = fileName;
		this.size = size;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}
}
