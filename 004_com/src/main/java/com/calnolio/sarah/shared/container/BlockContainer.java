/*
 * Holds an ordered list of long element IDs that form one block. The constructor copies the given
 * list, and callers only get a read-only view of it.
 */
package com.calnolio.sarah.shared.container;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BlockContainer implements Serializable {

	private final List<Long> blockElements = new ArrayList<>();

	public BlockContainer() {
	}

	public BlockContainer(@NotNull List<Long> blockElements) {
		this.blockElements.addAll(blockElements);
	}

	public boolean isSingleElementBlock() {
		return blockElements.size() == 1;
	}

	@NotNull
	public List<Long> getBlockElements() {
		return Collections.unmodifiableList(blockElements);
	}

	public boolean containsElement(Long element) {
		return blockElements.contains(element);
	}

	/**
	 * getFirst and getLast throw IndexOutOfBoundsException on an empty block; for a block of one
	 * element, both return that element.
	 */
	@NotNull
	public Long getFirst() {
		return blockElements.get(0);
	}

	@NotNull
	public Long getLast() {
		return blockElements.get(blockElements.size() - 1);
	}
}
