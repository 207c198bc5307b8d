package com.calnolio.sarah.database.servlet;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.shared.container.BlockContainerHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common interface to query for Blocks without knowing the actual Model
 *
 * A BlockHandler is able to handle some BlockContainerHandlers.
 */
public interface BlockHandler
{
    /**
     * Checks if this BlockHandler is able to handle the given Identifiable.
     *
     * @param i an Identifiable
     * @return true if this BlockHandler can work with the given Identifiable, false otherwise
     */
    boolean isResponsibleFor( @Nullable Identifiable i);

    /**
     * Returns a BlockContainerHandler for the Block
     *
     * @return a non-null BlockContainerHandler
     * @throws UnsupportedOperationException if i is not allowed to have Blocks.
     */
    @NotNull BlockContainerHandler getBlockContainerHandler(@NotNull Identifiable i);
}
