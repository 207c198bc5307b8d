// Stand-in for the maker's library com.calnolio.base: writes named byte blocks (a mark, then each block as name in UTF, length, bytes, the end as an empty name) to a byte tunnel.
package com.calnolio.base.io.particle;

import java.io.DataOutputStream;
import java.io.IOException;

import com.calnolio.base.io.bytes.WByteTunnel;

public class WParticleTunnel implements AutoCloseable {

	private final WByteTunnel target;
	private final DataOutputStream out;

	WParticleTunnel(WByteTunnel target) {
		this.target = target;
		this.out = new DataOutputStream(target.asOutputStream());
	}

	/** Begins every stream, so that one without blocks is not empty either. */
	static final int MARK = 0x50544e31;

	private boolean started;

	private void start() throws IOException {
		if (!started) {
			started = true;
			out.writeInt(MARK);
		}
	}

	/** The name must not be empty: an empty name ends the stream. */
	public void write(String name, byte[] content) throws IOException {
		if (name.isEmpty()) {
			throw new IllegalArgumentException("a block needs a name");
		}
		start();
		out.writeUTF(name);
		out.writeInt(content.length);
		out.write(content);
	}

	@Override
	public void close() throws IOException {
		start();
		out.writeUTF("");
		out.flush();
		target.close();
	}
}
