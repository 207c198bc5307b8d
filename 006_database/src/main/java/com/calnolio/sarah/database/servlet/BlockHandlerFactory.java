/*
 * Keeps a process-wide registry of BlockHandlers and picks the one that answers for a given
 * Identifiable. The handlers live in a HashSet held by the application's system cache under this
 * class's CacheID, created on first use by either register or a lookup. getBlockContainerHandler
 * asks each registered handler in turn and delegates to the first that claims responsibility.
 */
package com.calnolio.sarah.database.servlet;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.shared.container.BlockContainerHandler;

import java.util.HashSet;
import java.util.Set;

import ln.application.Application;
import ln.application.cache.CacheID;
import ln.application.cache.CacheOwner;
import ln.application.cache.CollectionBasedCacheContent;

import org.jetbrains.annotations.NotNull;

/**
 * @see BlockHandler
 */
public class BlockHandlerFactory implements CacheOwner<CollectionBasedCacheContent<Set<BlockHandler>>>
{
    /**
     * Key under which the handler set is stored in the system cache; getCacheID returns this same
     * instance.
     */
    private final static CacheID cacheID = new CacheID(BlockHandlerFactory.class);

    BlockHandlerFactory()
    {
        // All members are static, so the class is never meant to be instantiated.
        throw new UnsupportedOperationException("Not meant to be called!");
    }

    public static void register( @NotNull BlockHandler blockHandler)
    {
        CollectionBasedCacheContent<Set<BlockHandler>> c = getOrCreateCacheContent();
        // A HashSet ignores a handler equal to one already registered.
        c.getCollection().add(blockHandler);
    }

    @NotNull
    public static BlockContainerHandler getBlockContainerHandler( Identifiable i)
    {
        // HashSet iteration order is unspecified, so if several handlers accept the same
        // Identifiable, which one answers is not fixed.
        for (BlockHandler blockHandler : getOrCreateCacheContent().getCollection()) {
            try
            {
                if (blockHandler.isResponsibleFor(i))
                    return blockHandler.getBlockContainerHandler(i);
            }
            catch( UnsupportedOperationException e1)
            {
                // An UnsupportedOperationException from a handler is passed on unchanged instead
                // of trying the next handler.
                throw unwrapUnsupported( e1);
            }
        }
        throw new IllegalArgumentException("snh: No BlockHandler is responsible for this Element: " + i);
    }

    @Override
    public CacheID getCacheID()
    {
        return cacheID;
    }

    private static CollectionBasedCacheContent<Set<BlockHandler>> getOrCreateCacheContent()
    {
        CollectionBasedCacheContent<Set<BlockHandler>> cacheContent;
        cacheContent = (CollectionBasedCacheContent<Set<BlockHandler>>)
                Application.getSystemCache().getCacheContent(cacheID);
        // On first access no content exists yet, so an empty set is created and stored, and later
        // calls share it.
        if (cacheContent == null)
        {
            cacheContent = new CollectionBasedCacheContent<>(new HashSet<>());
            Application.getSystemCache().addCacheContent(cacheID, cacheContent);
        }
        return cacheContent;
    }

    private static UnsupportedOperationException unwrapUnsupported(UnsupportedOperationException e)
    {
        return e;
    }
}
