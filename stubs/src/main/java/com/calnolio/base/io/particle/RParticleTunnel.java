// Stand-in for the maker's library com.calnolio.base: reads named byte blocks (as WParticleTunnel writes them) from a byte tunnel.
package com.calnolio.base.io.particle;

import java.io.DataInputStream;
import java.io.IOException;

import com.calnolio.base.io.bytes.RByteTunnel;

public class RParticleTunnel implements AutoCloseable {

	private final RByteTunnel source;
	private final DataInputStream in;

	RParticleTunnel(RByteTunnel source) {
		this.source = source;
		this.in = new DataInputStream(source.asInputStream());
	}

	/** One block: its name and content. */
	public static final class Particle {
		private final String name;
		private final byte[] content;

		Particle(String name, byte[] content) {
			this.name = name;
			this.content = content;
		}

		public String name() {
			return name;
		}

		public byte[] content() {
			return content.clone();
		}
	}

	private boolean started;

	/** The next block, or null at the end of the tunnel. */
	public Particle next() throws IOException {
		if (!started) {
			started = true;
			if (in.readInt() != WParticleTunnel.MARK) {
				throw new IOException("not a particle stream");
			}
		}
		String name = in.readUTF();
		if (name.isEmpty()) {
			return null;
		}
		int length = in.readInt();
		if (length < 0) {
			throw new IOException("corrupt particle " + name);
		}
		byte[] content = new byte[length];
		in.readFully(content);
		return new Particle(name, content);
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
