/*
 * Pairs an integer identifier with a blueprint so the blueprint can appear as a node in a
 * formatted tree table. The row format, symbol and display text all come from the blueprint, while
 * the identifier is only stored and returned.
 */
package com.calnolio.sarah.shared.container;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.io.Serializable;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class BlueprintContainer implements Serializable, FormatableNode {

	private final int identifier;
	private final IdentifiableView blueprint;

	public BlueprintContainer(int identifier, @NotNull IdentifiableView blueprint) {
		this.identifier = identifier;
		this.blueprint = blueprint;
	}

	public int getIdentifier() {
		return identifier;
	}

	@NotNull
	public IdentifiableView getBlueprint() {
		return blueprint;
	}

	@Override
	public int getRowFormatID() {
		return blueprint.getRowFormatID();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return blueprint.getSymbol();
	}

	/**
	 * The text is the blueprint's name data, formatted by DisplayDataFormatContextManager.
	 */
	@Override
	public String toString() {
		return DisplayDataFormatContextManager.toDisplayString(blueprint.getNameData());
	}



}
