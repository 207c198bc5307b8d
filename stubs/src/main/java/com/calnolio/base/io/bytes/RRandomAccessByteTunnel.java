// Stand-in for the maker's library com.calnolio.base: a byte source whose read position can be moved (a file).
package com.calnolio.base.io.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RRandomAccessByteTunnel extends RByteTunnel {

	private final RandomAccessFile file;

	public RRandomAccessByteTunnel(RandomAccessFile file, String name) {
		super(new InputStream() {

			@Override
			public int read() throws IOException {
				return file.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return file.read(b, off, len);
			}

			@Override
			public void close() throws IOException {
				file.close();
			}
		}, name);
		this.file = file;
	}

	public long position() throws IOException {
		return file.getFilePointer();
	}

	public void position(long position) throws IOException {
		file.seek(position);
	}

	public long size() throws IOException {
		return file.length();
	}
}
