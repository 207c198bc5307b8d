/*
 * Holds per-session data: the user, whether it is an admin session, the permission store, and a
 * key taken from OTPKey when the object is created. Instances come only from the two factory
 * methods, because the constructor is private.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.permission.PermissionStore;
import com.calnolio.user.shared.misc.SessionUser;

import java.io.Serializable;
import java.util.Arrays;

import ln.base_encode.OTPKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionInformation implements Serializable {
	private SessionUser sessionUser;
	private boolean adminSession;
	private PermissionStore permissionStore;
	private final byte[] otpKey;

	@NotNull
	public static SessionInformation createForAdminSession(SessionUser sessionUser) {
		// Admin sessions are created with no permission store, so getPermissionStore returns null
		// for them.
		return new SessionInformation(sessionUser, true, null);
	}

	public static SessionInformation createForDatabaseUserSession(SessionUser sessionUser, @Nullable PermissionStore permissionStore) {
		return new SessionInformation(sessionUser, false, permissionStore);
	}
	
	private SessionInformation(SessionUser sessionUser, boolean adminSession, PermissionStore permissionStore) {
		super();
		this.sessionUser = sessionUser;
		this.adminSession = adminSession;
		this.permissionStore = permissionStore;
		this.otpKey = OTPKey.get();
	}

	public SessionUser getSessionUser() {
		return sessionUser;
	}
	
	public boolean isAdminSession() {
		return adminSession;
	}
	
	@Nullable
	public PermissionStore getPermissionStore() {
		return permissionStore;
	}

	public byte[] getOtpKey() {
		// Returns a copy, so a caller changing the returned bytes cannot alter the key stored in
		// this session.
		return Arrays.copyOf(this.otpKey, this.otpKey.length);
	}

}
