// Stand-in for the maker's library com.calnolio.file: opens byte tunnels on files.
package com.calnolio.file;

import java.io.IOException;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;

public final class FileTunnels {

	private FileTunnels() {
	}

	public static RRandomAccessByteTunnel read(FilePath file) throws IOException {
		return file.createReadableByteTunnel();
	}
}
