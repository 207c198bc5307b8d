/*
 * My Tasks workspace: a final, permission-dependent workspace created with a fixed object ID, the
 * name "Meine Aufgaben" and the my-tasks symbol. Its section descriptor uses a fixed title, an
 * empty description and both flags set to true, whatever the element's current name or the user's
 * permissions. Permissions are tree permissions keyed by its own object ID instead of a permission
 * group, and it reports workspace type 52.
 */
package com.calnolio.sarah.database.model.workspace.elements;

import com.calnolio.lisa.applicationframe.section.ModelLocaleAdminSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import ln.base_data.Data;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class MyTasksWorkspaceElement extends AbstractPermissionDependentWorkspace implements Workspace, WorkspaceRQLCapable, DefaultObjectGraphMember {
	
	private static int ownFieldCount = 0;
	
	public MyTasksWorkspaceElement() {
		// Goes through the fixed-OID constructor chain, so this element's object ID is 3804. The
		// name is built from a plain Name rather than a UIName.
		super(3804L, (NameData) NameAndAttributes.valueOf(Name.valueOf("Meine Aufgaben")));
		// Replaces the folder icon default, after the name is in place.
		this.setSymbol(Symbol.TASK_MYTASKS_16);
		handleDomainID();
	}
	
	public MyTasksWorkspaceElement(LNElement xml) {
		super(xml);
		handleDomainID();
	}

	@Override
	public SectionClass getSectionClass() {
		// The title is the constant UIName, not getNameData(), so renaming the element does not
		// change the section title.
		return new ModelLocaleAdminSectionClass("taskProjectMyTasks", (NameData) UIName.DE("Meine Aufgaben"), (Data) Text.NIL,
			this.getSymbol(), "com.calnolio.sarah.client.task.TaskSectionGenerators$MyTasksGenerator", true, true, this.getObjectID());
	}

	@Override
	@NotNull
	public Permission getPermission(boolean writeAccess) {
		// Keyed by this element's object ID, so the permission belongs to this one workspace.
		return SarahPermissions.TreePermissions.create(getObjectID(), writeAccess);
	}
	
	@Override
	@NotNull
	public UIName getLegacyName() {
		return UIName.DE("Meine Aufgaben");
	}
	
	@Override
	public int getRowFormatID() {
		// Only delegates, so the row format behaves exactly as in the base class.
		return super.getRowFormatID();
	}
	
	@Override
	public byte getWorkspaceType() {
		// Written to XML as the "type" attribute by getLNXMLElement.
		return 52;
	}

	public MyTasksWorkspaceElement(LogConstructorElement element) {
		super(element);
	}

	public MyTasksWorkspaceElement(InstanceConstructorElement element) {
		super(element);
	}
}
