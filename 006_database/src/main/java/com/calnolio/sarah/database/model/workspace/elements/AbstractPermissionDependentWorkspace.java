/*
 * Adds a write-access permission set to the workspace element base class, built from the
 * subclass's own permission. getWriteAccessPermissions wraps the getPermission(true) result in a
 * one-element set, so a concrete workspace only has to supply getPermission. All constructors pass
 * their arguments straight to AbstractWorkspaceElement.
 */
package com.calnolio.sarah.database.model.workspace.elements;

import com.calnolio.sarah.database.model.workspace.PermissionDependentWorkspace;

import java.util.Set;

import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Provides convenient implementations for {@link PermissionDependentWorkspace}.
 */
public abstract class AbstractPermissionDependentWorkspace extends AbstractWorkspaceElement implements PermissionDependentWorkspace, DefaultObjectGraphMember {

	/**
	 * Zero, because this class declares no instance fields of its own.
	 */
	private static int ownFieldCount = 0;

	public AbstractPermissionDependentWorkspace(NameData nameData) {
		super(nameData);
	}

	public AbstractPermissionDependentWorkspace(LNElement xml) {
		super(xml);
	}

	public AbstractPermissionDependentWorkspace(long fixedOID, NameData nameData) {
		super(fixedOID, nameData);
	}

	@Override
	@NotNull
	public Set<Permission> getWriteAccessPermissions() {
		// Set.of returns an immutable one-element set. A null from getPermission(true) would make
		// it throw NullPointerException.
		return Set.of(getPermission(true));
	}

	public AbstractPermissionDependentWorkspace(LogConstructorElement element) {
		super(element);
	}

	public AbstractPermissionDependentWorkspace(InstanceConstructorElement element) {
		super(element);
	}
}
