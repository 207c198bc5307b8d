// Stand-in for the maker's library com.calnolio.base: a bounded in-memory pipe; what is written to its write tunnel is read from its read tunnel (by another thread).
package com.calnolio.base.io.pipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

public class Pipe {

	private final byte[] buffer;
	private int start;
	private int count;
	private boolean writerClosed;
	private boolean readerClosed;
	private final RByteTunnel readTunnel = new RByteTunnel(new PipeInputStream(), "pipe");
	private final WByteTunnel writeTunnel = new WByteTunnel(new PipeOutputStream(), "pipe");

	private Pipe(int size) {
		buffer = new byte[Math.max(1, size)];
	}

	public static Pipe of(int size) {
		return new Pipe(size);
	}

	public RByteTunnel readTunnel() {
		return readTunnel;
	}

	public WByteTunnel writeTunnel() {
		return writeTunnel;
	}

	/** Whether the tunnel is the read end of a pipe (its bytes are still being written). */
	public static boolean isReadTunnel(RByteTunnel tunnel) {
		return tunnel.asInputStream() instanceof PipeInputStream;
	}

	/** Waits for bytes; -1 once the writer is closed and all is read. */
	private synchronized int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (count == 0) {
			if (writerClosed || readerClosed) {
				return -1;
			}
			await();
		}
		int n = Math.min(len, Math.min(count, buffer.length - start));
		System.arraycopy(buffer, start, b, off, n);
		start = (start + n) % buffer.length;
		count -= n;
		notifyAll();
		return n;
	}

	/** Waits for room; fails once the reader is closed. */
	private synchronized void write(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (readerClosed || writerClosed) {
				throw new IOException("the pipe is closed");
			}
			if (count == buffer.length) {
				await();
				continue;
			}
			int end = (start + count) % buffer.length;
			int n = Math.min(len, Math.min(buffer.length - count, buffer.length - end));
			System.arraycopy(b, off, buffer, end, n);
			count += n;
			off += n;
			len -= n;
			notifyAll();
		}
	}

	private void await() throws InterruptedIOException {
		try {
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("interrupted while waiting on the pipe");
		}
	}

	private synchronized void closeWriter() {
		writerClosed = true;
		notifyAll();
	}

	private synchronized void closeReader() {
		readerClosed = true;
		notifyAll();
	}

	private final class PipeInputStream extends InputStream {

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return Pipe.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return Pipe.this.read(b, off, len);
		}

		@Override
		public void close() {
			closeReader();
		}
	}

	private final class PipeOutputStream extends OutputStream {

		@Override
		public void write(int b) throws IOException {
			Pipe.this.write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			Pipe.this.write(b, off, len);
		}

		@Override
		public void close() {
			closeWriter();
		}
	}
}
