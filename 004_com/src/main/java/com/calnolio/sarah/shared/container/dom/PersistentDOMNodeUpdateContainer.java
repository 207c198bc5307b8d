/*
 * Holds, as a serializable bean, the metadata of a persistent DOM node's last update: a timestamp,
 * the user's name and numeric id, a password configuration name, a checksum and a DOM version.
 * Each field has its own getter and setter with no checks, so any field never set keeps its
 * default: 0 for the longs, null for the rest.
 */
package com.calnolio.sarah.shared.container.dom;

import com.calnolio.common.dom.base.io.DOMVersion;

import java.io.Serializable;

import ln.base_data.other.UUID;

public class PersistentDOMNodeUpdateContainer implements Serializable {

	private long lastUpdate;

	private String lastUpdateUser;

	private long lastUpdateUserOID;

	private String passwordConfigurationName;

	/**
	 * Checksum typed as a UUID; nothing in this class computes or verifies it.
	 */
	private UUID checkSum;

	private DOMVersion version;


	public long getLastUpdate() {
		return lastUpdate;
	}


	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}


	public String getLastUpdateUser() {
		return lastUpdateUser;
	}


	public void setLastUpdateUser(String lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}


	public long getLastUpdateUserOID() {
		return lastUpdateUserOID;
	}


	public void setLastUpdateUserOID(long lastUpdateUserOID) {
		this.lastUpdateUserOID = lastUpdateUserOID;
	}


	public UUID getCheckSum() {
		return checkSum;
	}


	public void setCheckSum(UUID checkSum) {
		this.checkSum = checkSum;
	}


	public DOMVersion getVersion() {
		return version;
	}


	public void setVersion( DOMVersion version) {
		this.version = version;
	}


	public String getPasswordConfigurationName() {
		return passwordConfigurationName;
	}


	public void setPasswordConfigurationName(String passwordConfigurationName) {
		this.passwordConfigurationName = passwordConfigurationName;
	}

}
