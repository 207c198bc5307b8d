/*
 * Answers search requests against the current transaction's database. A model search starts at an
 * identifiable chosen from the search parameter. Index and facet reads go through the full-text
 * database of a file-based IMDB, and change dates for ids are also served. A counter shared by
 * every index search on this instance lets a newer search cancel an older one that is still
 * running.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.search.Searchable;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.selectionsearch.DefaultSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.FacetContainer;
import com.calnolio.lisa.widgets.selectionsearch.Facets;
import com.calnolio.lisa.widgets.selectionsearch.FieldContainer;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;
import com.calnolio.sarah.database.model.FullTextSearchDocumentHandler;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SearchServlet;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.FileModuleIMDB;
import ln.imdb.ModuleIMDB;
import ln.imdb.search.SearchException;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link SearchServletImpl} implements the corresponding SearchServlet.
 */
public class SearchServletImpl extends AbstractIMDBServlet implements SearchServlet {

    /**
     * Generation number of the latest index search started on this servlet instance; it is read by
     * the abort checks of searches still running.
     */
    private final AtomicInteger searchGeneration;

    public SearchServletImpl() {
        searchGeneration = new AtomicInteger(0);
    }

    /**
     * Resolves the start object from the search parameter and runs the search on it, so what is
     * found depends on that object's own search logic.
     */
    @Nullable
    @Override
    public Object executeReadingSearch(@NotNull SearchContext context) {
        long startOID = ModelRoot.current().createModelSearchHandler().getSearchStartOID(context.getSearchParameter());
        // The identifiable found for the start OID must implement Searchable, otherwise the cast
        // fails with a ClassCastException.
        Searchable searchableModel = (Searchable) IdentifiableManager.current()
                .getIdentifiableThrowRuntimeException(startOID);
        Identifiable identifiable = searchableModel.search(context);
        // A null hit gives null to the caller; any other hit is returned as its view, not as the
        // model object.
        return identifiable == null ? null : identifiable.createIdentifiableView();
    }

    /**
     * Returns null when a newer index search on this instance overtook this one; the caller then
     * relies on the newer request for the result.
     */
    @Nullable
    @Override
    public ResultContainer<DefaultSearchResult> executeReadingSearchIndex(String query,
            Map<String, List<Data>> filters, List<FieldContainer> contextOIDs, boolean cacheResult)
                    throws ServerAccessException {

        // retrieve the used data buckets
        ModuleIMDB session = Transaction.current().getIMDB();
        // Full-text data exists only on a file-based IMDB, so any other session type is rejected
        // before a generation number is used up.
        if (!(session instanceof FileModuleIMDB)) {
            throw new IllegalStateException("search only for file based imdb");
        }
        final FileModuleIMDB dataBucket = (FileModuleIMDB) session;

        // calculate the query generation to abort this search once a newer one is issued
        final int queryGeneration = searchGeneration.incrementAndGet();

        // search
        try {
            // The abort predicate compares this call's number with the current counter. For
            // example, search A takes 1 and search B takes 2; from then on A sees 1 != 2 and is
            // aborted, while B continues.
            return FullTextSearchDocumentHandler.search(dataBucket.getFullTextDatabase(), query, filters, contextOIDs,
                    () -> queryGeneration != searchGeneration.get(), cacheResult);
        } catch (UserAbortedException e) {
            // this query was aborted since a new query was issued - a new result will be returned by the other search
            // request, so just return null here
            return null;
        } catch (SearchException | IOException e) {
            // Index or I/O failures reach the client wrapped in ServerAccessException, unlike an
            // abort, which ends quietly with null.
            throw new ServerAccessException(e);
        }
    }

    /**
     * Reads all values for the requested facets from the full-text database, with no generation
     * check, so these reads are never cancelled by later requests.
     */
    @NotNull
    @Override
    public Map<String, FacetContainer> readAllFacetValues(@NotNull List<Facets> facets) throws ServerAccessException {
        // retrieve the used data buckets
        ModuleIMDB session = Transaction.current().getIMDB();
        if (!(session instanceof FileModuleIMDB)) {
            throw new IllegalStateException("search only for file based imdb");
        }
        final FileModuleIMDB dataBucket = (FileModuleIMDB) session;

        // search
        try {
            // Only IOException is wrapped here; the file-based check above raises
            // IllegalStateException instead.
            return FullTextSearchDocumentHandler.getAllFacets(dataBucket.getFullTextDatabase(), facets);
        } catch (IOException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * @see SearchServlet#readModifyingDates(List)
     */
    @NotNull
    @Override
    public List<UTC_MS[]> readModifyingDates(@NotNull List<String> ids) {
        // Delegates entirely; each array in the returned list is built by the handler from the
        // given ids.
        return FullTextSearchDocumentHandler.calculateChangeEvents(ids);
    }
}
