// Stand-in for the maker's library com.calnolio.base: opens particle tunnels (streams of named byte blocks) over byte tunnels.
package com.calnolio.base.io.particle;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

public final class ParticleTunnels {

	private ParticleTunnels() {
	}

	public static RParticleTunnel read(RByteTunnel source) {
		return new RParticleTunnel(source);
	}

	public static WParticleTunnel write(WByteTunnel target) {
		return new WParticleTunnel(target);
	}
}
