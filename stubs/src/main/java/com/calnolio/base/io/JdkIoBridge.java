// Stand-in for the maker's library com.calnolio.base: turns byte tunnels into JDK streams and back.
package com.calnolio.base.io;

import java.io.InputStream;
import java.io.OutputStream;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

public final class JdkIoBridge {

	private JdkIoBridge() {
	}

	public static InputStream asJdkInputStream(RByteTunnel tunnel) {
		return tunnel.asInputStream();
	}

	public static OutputStream asJdkOutputStream(WByteTunnel tunnel) {
		return tunnel.asOutputStream();
	}

	public static RByteTunnel asYdkRByteTunnel(InputStream in, String name) {
		return new RByteTunnel(in, name);
	}

	public static WByteTunnel asYdkWByteTunnel(OutputStream out, String name) {
		return new WByteTunnel(out, name);
	}
}
