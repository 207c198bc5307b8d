/*
 * Gathers access conditions through chained builder calls and checks them together.
 * requireAtLeastOneThrowException passes if any one condition holds and otherwise throws
 * ServerAccessException. Each condition is a supplier, so the current session or SecurityManager
 * is read when the check runs, not when the condition is added.
 */
package com.calnolio.sarah.server.communication.framework.servlet;

import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.permission.Permission;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A utility class that bundles calls to permission checks or other documentation-wise non-intuitive
 * checks.
 *
 */
public class ServletAccessValidator {

	private final List<Supplier<Boolean>> conditions = new ArrayList<>();

	@NotNull
	public ServletAccessValidator sessionType(@NotNull Class<? extends Session> sessionType) {
		// Uses isInstance, so a session of a subclass of sessionType also matches.
		conditions.add(() -> sessionType.isInstance(SessionManager.currentSession()));
		return this;
	}

	@NotNull
	public ServletAccessValidator permission(@NotNull Permission requiredPermission) {
		conditions.add(
			() -> com.calnolio.permission.SecurityManager.current().hasPermission(requiredPermission));
		return this;
	}

	@NotNull
	public ServletAccessValidator canChangePasswordsManually() {
		conditions.add(() -> com.calnolio.permission.SecurityManager.current().canChangePasswordsManually());
		return this;
	}

	@NotNull
	public ServletAccessValidator currentSessionUserObjectIdEquals(final long objectId) {
		conditions.add(
			() -> SessionManager.currentSession().getSessionUser().getObjectID() == objectId);
		return this;
	}

	/**
	 * anyMatch stops at the first supplier that returns true, so later conditions are not
	 * evaluated. With no conditions added, anyMatch is false and the call always throws.
	 */
	public void requireAtLeastOneThrowException() throws ServerAccessException {
		if (this.conditions.stream().anyMatch(Supplier::get)) {
			return;
		}
		throw new ServerAccessException(
			(Data)Text.valueOf("You don't have the required access permissions to call this servlet method!"));
	}

}
