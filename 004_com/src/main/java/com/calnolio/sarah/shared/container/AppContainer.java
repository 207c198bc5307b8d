/*
 * Wraps a blueprint together with a map from module names to Int32 values, so it can be shown as a
 * node in a formatted tree table. The row format, symbol and display text all come from the
 * blueprint.
 */
package com.calnolio.sarah.shared.container;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class AppContainer implements Serializable, FormatableNode {

	public static final String BLUEPRINT_VIEW = "blueprintView";
	public static final String MODULE_USER_OBJECT_KEY = "aliasToModuleIDMap";

	private IdentifiableView blueprint;
	private Map<Name, Int32> moduleMap;

	public AppContainer(IdentifiableView blueprint) {
		// Collections.emptyMap() is immutable, so for a container built this way, any put on the
		// map from getModuleMap throws UnsupportedOperationException.
		this(blueprint, Collections.emptyMap());
	}

	public AppContainer(IdentifiableView blueprint, Map<Name, Int32> moduleMap) {
		this.blueprint = blueprint;
		this.moduleMap = moduleMap;
	}

	public IdentifiableView getBlueprint() {
		return blueprint;
	}

	public Map<Name, Int32> getModuleMap() {
		return moduleMap;
	}

	@Override
	public int getRowFormatID() {
		// Because this delegates to the blueprint, a null blueprint fails here with a
		// NullPointerException.
		return blueprint.getRowFormatID();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return blueprint.getSymbol();
	}

	@Override
	public String toString() {
		return DisplayDataFormatContextManager.toDisplayString(blueprint.getNameData());
	}
}
