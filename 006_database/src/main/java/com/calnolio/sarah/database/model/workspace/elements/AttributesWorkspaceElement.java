/*
 * Attributes workspace: a permission-dependent workspace whose name is given by the caller. It
 * keeps the base class's folder icon unless the XML supplies another. Its section descriptor
 * points to the attribute model section generator and is enabled by the license's FI basis flag.
 * Read and write permissions come from the attribute permission group through PermissionUtil, and
 * the type byte 45 is written as the XML "type".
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
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class AttributesWorkspaceElement extends AbstractPermissionDependentWorkspace implements WorkspaceRQLCapable, DefaultObjectGraphMember {
	
	private static int ownFieldCount = 0;
	
	public AttributesWorkspaceElement(NameData nameData) {
		// No setSymbol call follows, so a new instance keeps the folder icon default from
		// AbstractWorkspaceElement.
		super(nameData);
		handleDomainID();
	}
	
	public AttributesWorkspaceElement(LNElement xml) {
		super(xml);
		handleDomainID();
	}

	@Override
	@NotNull
	public UIName getLegacyName() {
		return UIName.DE("Attribute");
	}
	
	@Override
	public SectionClass getSectionClass() {
		// Read from the license on each call, so a license change affects the next descriptor
		// built.
		boolean enabled = LicenseController.getInstance().getLicense().isFIBasis();
		// The visibility flag comes from the current user's ShowAttributes permission at call
		// time. The section name follows the element's current name.
		return new ModelLocaleAdminSectionClass("attributesSection_", this.getNameData(), (Data) UITextBlock.DE("Zeigt die Verwaltung der Attribute an.\nHier können Sie neue Attribute, wie z. B. mehrsprachige Bezeichnungen anlegen, ändern und löschen."),
			this.getSymbol(), "com.calnolio.summa.client.sections.accountview.sectiongenerator.AttributeModelSectionGenerator",
			com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.AttributePermissions.ShowAttributes),
			enabled, this.getObjectID());
	}

	@Override
	public byte getWorkspaceType() {
		// Written to XML as the "type" attribute by getLNXMLElement.
		return 45;
	}

	@Override
	@NotNull
	public Permission getPermission(boolean writeAccess) {
		// writeAccess chooses between the read and write permission of the attribute group.
		// getWriteAccessPermissions in the base class passes true.
		return PermissionUtil.getWorkspacePermissionFor(new SarahPermissions.AttributePermissions(), writeAccess);
	}

	public AttributesWorkspaceElement(LogConstructorElement element) {
		super(element);
	}

	public AttributesWorkspaceElement(InstanceConstructorElement element) {
		super(element);
	}
}
