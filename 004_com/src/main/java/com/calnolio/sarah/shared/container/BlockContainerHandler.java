/*
 * Keeps its own copy of a list of blocks, records once whether every block has exactly one
 * element, and finds the block that holds a given element.
 */
package com.calnolio.sarah.shared.container;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BlockContainerHandler implements Serializable {

	private final List<BlockContainer> blockContainers = new ArrayList<>();
	private boolean onlySingleBlocks = true;

	public BlockContainerHandler(@NotNull List<BlockContainer> blockContainers) {
		this.blockContainers.addAll(blockContainers);
		init();
	}

	/**
	 * The scan stops at the first block whose size is not one, and an empty block counts as such;
	 * an empty list leaves the flag true. The flag is only ever cleared, so calling init again
	 * cannot set it back to true.
	 */
	public void init() {
		for (BlockContainer blockContainer : blockContainers) {
			if (!blockContainer.isSingleElementBlock()) {
				onlySingleBlocks = false;
				return;
			}
		}
	}

	public boolean areOnlySingleBlocks() {
		return onlySingleBlocks;
	}

	/**
	 * Returns the first block in list order that contains the element; when no block does, it
	 * throws IllegalArgumentException instead of returning null.
	 */
	@NotNull
	public BlockContainer getBlockContainerElements(Long element) {
		for (BlockContainer blockContainer : blockContainers) {
			if (blockContainer.containsElement(element)) {
				return blockContainer;
			}
		}
		throw new IllegalArgumentException("snh: There is no blockcontainer for this element: " + element);
	}

	@NotNull
	public List<BlockContainer> getBlockContainerList() {
		return Collections.unmodifiableList(blockContainers);
	}
}
