// Stand-in for the maker's library com.calnolio.http_server: asked what to do when a port or address cannot be bound.
package com.calnolio.http_server.portconfig;

public interface ReconfigurationCallback {

	PortReconfigurationAction reconfigurePort(PortConfig config);

	AddressReconfigurationAction reconfigureAddress(PortConfig config);
}
