// Stand-in for the maker's library com.calnolio.base: writes named byte blocks (name as UTF, length, bytes) to a byte tunnel.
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

	public void write(String name, byte[] content) throws IOException {
		out.writeUTF(name);
		out.writeInt(content.length);
		out.write(content);
	}

	@Override
	public void close() throws IOException {
		out.flush();
		target.close();
	}
}
