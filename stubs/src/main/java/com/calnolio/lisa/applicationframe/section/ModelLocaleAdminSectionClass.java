// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: an administration section class of a workspace element.
package com.calnolio.lisa.applicationframe.section;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

public class ModelLocaleAdminSectionClass extends AdminSectionClass implements ModelLocaleSectionClass {

	private final boolean accessable;
	private final boolean licensed;
	private final long workspaceElementOID;

	public ModelLocaleAdminSectionClass(String key, NameData<?> name, Data<?> description, Symbol symbol, String sectionGeneratorClassName,
			boolean accessable, boolean licensed, long workspaceElementOID) {
		super(key, name, description, symbol, sectionGeneratorClassName);
		this.accessable = accessable;
		this.licensed = licensed;
		this.workspaceElementOID = workspaceElementOID;
	}

	@Override
	public boolean isAccessable() {
		return accessable;
	}

	@Override
	public boolean isLicensed() {
		return licensed;
	}

	@Override
	public long getWorkspaceElementOID() {
		return workspaceElementOID;
	}
}
