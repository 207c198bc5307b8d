/*
 * Fixed section class descriptor that holds a key, name, symbol and workspace element OID given at
 * construction. It always reports itself licensed, accessible and needing tree permission. Asking
 * for a generator class name or a description throws UnsupportedOperationException.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.section.ModelLocaleSectionClass;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class DialogSectionClass implements ModelLocaleSectionClass {

	private String key;
	private UIName name;
	private Symbol symbol;
	private final long workspaceElementOID;

	public DialogSectionClass(String key, @NotNull UIName name, @NotNull Symbol symbol, long workspaceElementOID) {
		this.key = key;
		this.name = name;
		this.symbol = symbol;
		this.workspaceElementOID=workspaceElementOID;
	}
	
	@Override
	public @NotNull UIName getName() {
		return name;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return symbol;
	}

	@Override
	public String getSectionGeneratorClassName() {
		// Callers must not ask this class for a generator; it has none.
		throw new UnsupportedOperationException();
	}

	@Override
	public MediaDocument getDescription() {
		// No description document exists for this class; the call always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		// Displays the name with the default display format context.
		return DisplayDataFormatContextManager.toDisplayString(getName());
	}

	@Override
	public long getWorkspaceElementOID() {
		return workspaceElementOID;
	}

	@Override
	public boolean isLicensed() {
		return true;
	}

	@Override
	public boolean isAccessable() {
		return true;
	}

	@Override
	public boolean needsTreePermission() {
		return true;
	}
	
}
