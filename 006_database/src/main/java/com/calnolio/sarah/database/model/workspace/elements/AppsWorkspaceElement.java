/*
 * Apps workspace: a permission-dependent workspace with the fixed name "Apps" and the apps symbol.
 * It builds its section descriptor for the apps section generator and reports workspace type 55.
 * Its read and write permissions come from the apps permission group through PermissionUtil. The
 * base class turns the write permission into getWriteAccessPermissions.
 */
package com.calnolio.sarah.database.model.workspace.elements;

import com.calnolio.lisa.applicationframe.section.ModelLocaleAdminSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.misc.PermissionUtil;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class AppsWorkspaceElement extends AbstractPermissionDependentWorkspace implements WorkspaceRQLCapable, DefaultObjectGraphMember {
	
	private static int ownFieldCount = 0;
	
	public AppsWorkspaceElement() {
		super((NameData) UIName.DE("Apps"));
		// Replaces the folder icon default set by the base constructor. Because setSymbol
		// schedules an edit event, the name is set before this line.
		this.setSymbol(Symbol.APPS);
		handleDomainID();
	}
	
	public AppsWorkspaceElement(LNElement xml) {
		// The symbol comes from the XML "persistentIcon" attribute, not from Symbol.APPS.
		super(xml);
		handleDomainID();
	}
	
	@Override
	public SectionClass getSectionClass() {
		// A new descriptor is built on each call. The current user's SHOW_APPS permission and the
		// license's LN basis flag are evaluated at that moment.
		return new ModelLocaleAdminSectionClass("appsSection_", this.getNameData(), (Data) UITextBlock.DE("Zeigt die Verwaltung der Apps an.\nApps werden verwendet, um neue Anwendungen oder Skripte zu installieren."),
			this.getSymbol(), "com.calnolio.sarah.client.sections.apps.sectiongenerator.AppsSectionGenerator",
			com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.AppsPermissions.SHOW_APPS),
			LicenseController.getInstance().getLicense().isLNBasis(), this.getObjectID());
	}
	
	@Override
	@NotNull
	public UIName getLegacyName() {
		return UIName.DE("Apps");
	}

	@Override
	public byte getWorkspaceType() {
		// Written to XML as the "type" attribute by getLNXMLElement.
		return 55;
	}

	@Override
	@NotNull
	public Permission getPermission(boolean writeAccess) {
		// The same permission group serves both access kinds, and writeAccess chooses between
		// them.
		return PermissionUtil.getWorkspacePermissionFor(new SarahPermissions.AppsPermissions(), writeAccess);
	}

	public AppsWorkspaceElement(LogConstructorElement element) {
		super(element);
	}

	public AppsWorkspaceElement(InstanceConstructorElement element) {
		super(element);
	}
}
