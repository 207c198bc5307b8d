/*
 * Single-instance paste validator that accepts every copy-paste and every cut-paste, because both
 * checks have empty bodies and never throw.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.sarah.database.model.util.HierarchyElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DefaultPasteValidator implements PasteValidator {
	INSTANCE;

	@SuppressWarnings("UnusedDeclaration")
	@Override
	public void checkCopyPasteValid(@Nullable HierarchyElement parent, @NotNull Node copy) {

	}

	@SuppressWarnings("UnusedDeclaration")
	@Override
	public void checkCutPasteValid(HierarchyElement parent, Node copy) {

	}
}
