/*
 * Persistent element for the welcome workspace. It can be built from a name or read from an
 * LNElement, and both of these call handleDomainID; it can also be restored by the log and
 * instance constructors. Its section is a plain AdminSectionClass, and both the section label and
 * the legacy name come from the shared SarahKeys constant, not from the element's stored name.
 */
package com.calnolio.sarah.database.model.workspace.elements;

import com.calnolio.lisa.applicationframe.section.AdminSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.shared.SarahKeys;

import java.util.Collections;
import java.util.Set;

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
import org.jetbrains.annotations.Nullable;

/**
 * Persistenzklasse des Workspace 'Willkommen'.
 */
public class WelcomeWorkspaceElement
		extends AbstractWorkspaceElement
		implements WorkspaceRQLCapable, DefaultObjectGraphMember
{
	private static int version = 0;

	// ❕ Data ❕ ----------------
	private static Data description = UIText.DE("Zeigt Ihren persönlichen Arbeitsbereich an.");
	// --------------------------
	
	/**
	 * Initialisiert Arbeitsbereich.
	 * @param p_name Name des Arbeitsbereichs.
	 */
	public WelcomeWorkspaceElement(final NameData p_name)
	{
		super(p_name);
		handleDomainID();
	}

	public WelcomeWorkspaceElement(LNElement source)
	{
		super(source);
		handleDomainID();
	}
	
	@Override
	@NotNull
	public UIName getLegacyName()
	{
		return SarahKeys.DPSectionParams.WelcomeDPSection.NAME;
	}
	
	@Override
	public SectionClass getSectionClass()
	{
		// Renaming this element through its NameData does not change the section label. The
		// generator is given as a class name string that the compiler does not check.
		final AdminSectionClass msc =
				new AdminSectionClass("welcomeSection", SarahKeys.DPSectionParams.WelcomeDPSection.NAME, description, this.getSymbol(),
		                              "com.calnolio.summa.client.SummaClientUIController$MyWelcomeSectionGenerator");
		return msc;
	}

	@Override
	public byte getWorkspaceType() {
		return 19;
	}

	@Nullable
	@Override
	public Set<Permission> getWriteAccessPermissions() {
		// Returns an empty immutable set, not null, so callers may iterate it but not add to it.
		return Collections.emptySet();
	}

	public WelcomeWorkspaceElement(LogConstructorElement element)
	{
		super(element);
	}

	public WelcomeWorkspaceElement(InstanceConstructorElement element)
	{
		super(element);
	}
}
