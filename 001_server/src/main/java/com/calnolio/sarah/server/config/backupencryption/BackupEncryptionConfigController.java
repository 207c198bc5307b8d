/*
 * Compares the password in a panel value map with the one held by a previously stored
 * BackupEncryptionConfig and reports a change event for the owner when they differ.
 * getDifferenceComparedTo reads the "password" entry of both maps, and the constructor keeps a
 * reference to the given map.
 */
package com.calnolio.sarah.server.config.backupencryption;

import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_util.Util;

public class BackupEncryptionConfigController {

	private final Map<String, Object> panelValues;
	private final long ownerId;
	public BackupEncryptionConfigController(Map<String, Object> panelValues, long ownerId) {
		this.panelValues = panelValues;
		this.ownerId = ownerId;
	}
	

	public List<SystemChangeEventInfo> getDifferenceComparedTo(
			BackupEncryptionConfig previousSettings) {
		List<SystemChangeEventInfo> result = new ArrayList<>();
		Map<String, Object> previousValues = previousSettings.getPanelMap();
		// Both sides come from the "password" key, cast to LoginSecret.
		if ( !Util.equals((LoginSecret) previousValues.get("password"), (LoginSecret) panelValues.get("password")) ) {
			result.add(new SystemChangeEventInfo(ownerId,
				(short) 22,
				-19L,
				1050,
				Collections.emptyList()));
		}
		// Empty when the passwords are equal, otherwise it holds exactly one event.
		return result;
	}
}
