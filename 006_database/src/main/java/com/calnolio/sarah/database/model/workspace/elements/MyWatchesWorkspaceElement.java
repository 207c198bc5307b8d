/*
 * Persistent element for the fixed "Meine Überwachungen" workspace, which always carries the ID
 * MY_WATCHES_ID. It can be created fresh, read from an LNElement, or restored by the log and
 * instance constructors, and only the first two of these call handleDomainID. Its section class,
 * legacy name and permission are built on each call from this element's symbol and object ID, and
 * the tree permission ties access to that ID.
 */
package com.calnolio.sarah.database.model.workspace.elements;

import com.calnolio.lisa.applicationframe.section.ModelLocaleAdminSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Persistenzklasse des Workspace 'Meine Überwachungen'.
 */
public final class MyWatchesWorkspaceElement
		extends AbstractPermissionDependentWorkspace
		implements Workspace, WorkspaceRQLCapable, DefaultObjectGraphMember
{
	// ❔ WorkspaceRQLCapable ❔ ——————————
	private static int version5 = 0;

	public static final long MY_WATCHES_ID = 3805L;
	
	public MyWatchesWorkspaceElement()
	{
		// Every fresh instance gets the same object ID. The same German name also appears in
		// getSectionClass and getLegacyName, so change all three together.
		super(MY_WATCHES_ID,
		      NameAndAttributes.valueOf(Name.valueOf("Meine Überwachungen")));
		this.setSymbol(Symbol.TASK_MYWATCHLIST_16);
		handleDomainID();
	}
	
	public MyWatchesWorkspaceElement(LNElement source)
	{
		super(source);
		handleDomainID();
	}
	
	@Override
	public SectionClass getSectionClass()
	{
		// The generator is named by a string, so renaming that class is not caught at compile
		// time. The description is Text.NIL, and the label is a fixed German name rather than
		// getNameData.
		final ModelLocaleAdminSectionClass msc =
				new ModelLocaleAdminSectionClass("taskProjectMyWatches",
				                                 UIName.DE("Meine Überwachungen"),
				                                 Text.NIL,
				                                 this.getSymbol(),
				                                 "com.calnolio.sarah.client.task.TaskSectionGenerators$MyTaskWatchesGenerator",
				                                 true, true, this.getObjectID());
		return msc;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@NotNull
	public Permission getPermission(final boolean writeNeeded)
	{
		// The permission is keyed by this element's object ID and the caller's write flag; for
		// example, writeNeeded true asks for the tree permission of this ID with write access.
		return SarahPermissions.TreePermissions.create(this.getObjectID(), writeNeeded);
	}
	
	@Override
	@NotNull
	public UIName getLegacyName()
	{
		return UIName.DE("Meine Überwachungen");
	}
	
	@Override
	public byte getWorkspaceType() {
		return 53;
	}

	public MyWatchesWorkspaceElement(LogConstructorElement element)
	{
		super(element);
	}

	public MyWatchesWorkspaceElement(InstanceConstructorElement element)
	{
		super(element);
	}
}
