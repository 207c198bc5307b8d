// Stand-in for the maker's library com.calnolio.http_server: what to do when an address cannot be bound: use another or give up.
package com.calnolio.http_server.portconfig;

import com.calnolio.http_server.Address;

public final class AddressReconfigurationAction {

	private final Address newAddress;

	private AddressReconfigurationAction(Address newAddress) {
		this.newAddress = newAddress;
	}

	public static AddressReconfigurationAction changeAddress(Address address) {
		return new AddressReconfigurationAction(address);
	}

	public static AddressReconfigurationAction throwException() {
		return new AddressReconfigurationAction(null);
	}

	public boolean isThrowException() {
		return newAddress == null;
	}

	public Address newAddress() {
		return newAddress;
	}
}
