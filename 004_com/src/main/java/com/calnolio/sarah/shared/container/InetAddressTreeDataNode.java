/*
 * Presents an IP address as a tree data node named after its text form. Equality and hashing use
 * only the raw address bytes, so two nodes for the same address are equal whatever host name they
 * were built from.
 */
package com.calnolio.sarah.shared.container;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.Nullable;

public class InetAddressTreeDataNode extends TreeDataNode {

	private final InetAddress address;

	public InetAddressTreeDataNode(InetAddress address) {
		// When the host address text is null, the node is named Name.NIL instead.
		super(address.getHostAddress() == null ? (NameData) Name.NIL : (NameData) Name.safeValueOf(address.getHostAddress()), null);
		this.address = address;
	}

	public InetAddressTreeDataNode(String textAddress) {
		super(textAddress != null ? (NameData) Name.safeValueOf(textAddress) : (NameData) Name.NIL, null);
		// A null text also gives the name Name.NIL. InetAddress.getByName may need to resolve a
		// host name, and an unknown host is rethrown as IllegalStateException.
		try {
			this.address = InetAddress.getByName(textAddress);
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (!(o instanceof InetAddressTreeDataNode)) {
			return false;
		}

		return Arrays.equals(address.getAddress(), ((InetAddressTreeDataNode) o).address.getAddress());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(address.getAddress());
	}
}
