/*
 * Stateless singleton that passes each FullTextSearchDelegate call, with the same arguments, to
 * the matching static method of FullTextSearchDocumentHandler and returns that method's result
 * unchanged. It exists so that callers needing the interface can reach the static handler.
 */
package com.calnolio.sarah.database.model;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.util.FullTextSearchDelegate;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.imdb.search.LNField;

import org.jetbrains.annotations.NotNull;

/**
 * This class delegates calls from a {@code FullTextSearchDelegate} accessor to
 * the {@code FullTextSearchDocumentHandler} implementation class.
 */
public final class FullTextSearchDelegateImpl implements FullTextSearchDelegate {

    /**
     * Created eagerly when the class is initialized, so getInstance always returns this one object
     * without any locking.
     */
    private static final FullTextSearchDelegate instance = new FullTextSearchDelegateImpl();

    public static FullTextSearchDelegate getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the delegate.
     */
    private FullTextSearchDelegateImpl() {
    }

    @Override
    public void fillIndexable(@NotNull List<LNField> indexFields, @NotNull Identifiable identifiable) {
        FullTextSearchDocumentHandler.fillIndexable(indexFields, identifiable);
    }

    @Override
    @NotNull
    public LNField getUniqueField(@NotNull Identifiable identifiable) {
        return FullTextSearchDocumentHandler.getUniqueField(identifiable);
    }

    @Override
    @NotNull
    public Map<String, Data> getFacets(@NotNull DefaultIdentifiable identifiable) {
        return FullTextSearchDocumentHandler.getFacets(identifiable);
    }

    @Override
    public void addObjectToDeleteFromIndex(@NotNull Identifiable identifiable) {
        // Only passes the object on to the handler for removal from the index; what happens after
        // that depends entirely on the handler.
        FullTextSearchDocumentHandler.addObjectToDeleteFromIndex(identifiable);
    }

}
