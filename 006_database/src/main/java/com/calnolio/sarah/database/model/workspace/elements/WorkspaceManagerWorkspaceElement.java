/*
 * Persistent element for the workspace manager. It can be built from a name or read from an
 * LNElement, and both of these call handleDomainID; it can also be restored by the log and
 * instance constructors. Access is tied to the customizing permissions: getPermission derives the
 * workspace permission from them, and the section's first flag asks whether the current user holds
 * ShowWorkspaceManager.
 */
package com.calnolio.sarah.database.model.workspace.elements;

import com.calnolio.lisa.applicationframe.section.ModelLocaleAdminSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.shared.misc.PermissionUtil;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Der Workspace für den Workspace-Mananger
 */
public class WorkspaceManagerWorkspaceElement
		extends AbstractPermissionDependentWorkspace
		implements WorkspaceRQLCapable, DefaultObjectGraphMember
{
	// ❔ WorkspaceRQLCapable ❔ ——————————
	private static int version6 = 0;

	// ❕ Data ❕ ----------------
	private static Data description =
			UIText.DE("Dieser Arbeitsbereich sollte nur im Rahmen des Customizing benutzt werden.");
	// --------------------------
	
	public WorkspaceManagerWorkspaceElement(final NameData p_name)
    {
        super(p_name);
		handleDomainID();
    }
	
	public WorkspaceManagerWorkspaceElement(LNElement source)
	{
		super(source);
		handleDomainID();
	}
    
    @Override
	@NotNull
    public UIName getLegacyName()
    {
        return UIName.DE("Arbeitsbereiche");
    }
    
    @Override
    public SectionClass getSectionClass()
    {
        // The generator class name is split over two string literals joined at compile time, and a
        // typo or rename in either half is not caught by the compiler. The section label follows
        // the element's current NameData, while getLegacyName stays fixed.
        ModelLocaleAdminSectionClass sectionResource =
			    new ModelLocaleAdminSectionClass(
					    "workspaceManagerSection_",
					    getNameData(),
					    description, getSymbol(),
					    "com.calnolio.summa.client.sections.sectionconfiguration.sectiongenerator"
							    + ".WorkspaceManagerSectionGenerator",
					    com.calnolio.permission.SecurityManager.current()
					      .hasPermission(SarahPermissions.CustomizingPermissions.ShowWorkspaceManager),
					    true, getObjectID());
        return sectionResource;
    }
    
	@Override
	public byte getWorkspaceType() {
		return 50;
	}
	
	@NotNull
	@Override
	public Permission getPermission(final boolean writeNeeded)
	{
		// A new CustomizingPermissions object is built on each call, and writeNeeded is passed on
		// unchanged to PermissionUtil.
		return PermissionUtil.getWorkspacePermissionFor(new SarahPermissions.CustomizingPermissions(), writeNeeded);
	}

	public WorkspaceManagerWorkspaceElement(LogConstructorElement element)
	{
		super(element);
	}

	public WorkspaceManagerWorkspaceElement(InstanceConstructorElement element)
	{
		super(element);
	}
}
