/*
 * Persistent element for the users and user groups workspace. It can be built from a name or read
 * from an LNElement, and both of these call handleDomainID; it can also be restored by the log and
 * instance constructors. Its section class and its write check both ask SecurityManager.current()
 * at call time, so their results follow the current security context rather than any stored state.
 * The RQL hierarchy node comes from ModelRoot.current(), and the description is one static value
 * shared by all instances.
 */
package com.calnolio.sarah.database.model.workspace.elements;

import com.calnolio.lisa.applicationframe.section.ModelLocaleAdminSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistenzklasse des Workspace 'Benutzer und Benutzergruppen'.
 */
public class UserAndUserGroupsWorkspaceElement
		extends AbstractWorkspaceElement
		implements WorkspaceRQLCapable, DefaultObjectGraphMember
{
	// ❔ WorkspaceRQLCapable ❔ ——————————
	private static int version = 0;

	// ❕ Data ❕ ----------------
	private static Data description =
			UITextBlock.DE("Zeigt die Benutzerverwaltung an.\nHier können Sie neue Benutzer und Benutzergruppen anlegen sowie Zugriffsrechte vergeben.");
	// --------------------------
	
	public UserAndUserGroupsWorkspaceElement(final NameData p_name)
	{
		super(p_name);
		handleDomainID();
	}
	
	public UserAndUserGroupsWorkspaceElement(LNElement source)
	{
		super(source);
		handleDomainID();
	}
	
	@Override
	@NotNull
	public UIName getLegacyName()
	{
		return UIName.DE("Benutzer und Benutzergruppen");
	}
		
	@Override
	public SectionClass getSectionClass()
	{
		// Unlike the fixed label in getLegacyName, the section label is the element's current
		// NameData. The first flag is recomputed from canObserveUserAndUserGroupsWorkspace on
		// every call, so a kept SectionClass holds the value from the moment it was built.
		final ModelLocaleAdminSectionClass msc =
				new ModelLocaleAdminSectionClass("userSection_", this.getNameData(), description, this.getSymbol(),
				                                 "com.calnolio.summa.client.sections.user.UserSectionGenerator",
				                                 com.calnolio.permission.SecurityManager.current().canObserveUserAndUserGroupsWorkspace(),
				                                 true, this.getObjectID());
		return msc;
	}

	@Override
	public byte getWorkspaceType() {
		return 48;
	}
	
	// ❔ WorkspaceRQLCapable ❔ ——————————

	@Override
	public RQLHierarchyElement getRQLHierarchyElement() {
		// Looks the node up in the current ModelRoot on each call instead of keeping one in this
		// element.
		return ModelRoot.current().getRQLHierarchyElement(this);
	}

	@Override
	public boolean objectAllowsWriteAccess() {
		return com.calnolio.permission.SecurityManager.current().canEditUserAndUserGroupsWorkspace();
	}

	@Nullable
	@Override
	public Set<Permission> getWriteAccessPermissions() {
		// Throws UnsupportedOperationException on every call. Write access for this workspace is
		// reported by objectAllowsWriteAccess, which asks canEditUserAndUserGroupsWorkspace.
		throw new UnsupportedOperationException("Should never be reached!");
	}

	// ———————————————————————————————————

	public UserAndUserGroupsWorkspaceElement(LogConstructorElement element)
	{
		super(element);
	}

	public UserAndUserGroupsWorkspaceElement(InstanceConstructorElement element)
	{
		super(element);
	}
}
