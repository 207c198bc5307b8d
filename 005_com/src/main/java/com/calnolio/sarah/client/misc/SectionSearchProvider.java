package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.explorer.ExplorerViewModel;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.SearchContext.SearchDirection;
import com.calnolio.lisa.widgets.search.SearchFilter;
import com.calnolio.lisa.widgets.search.SearchOption;
import com.calnolio.lisa.widgets.search.SearchProvider;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SearchServlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Search in the model of an explorer section that runs on the server: the search starts at the object the
 * parameter provider names, and the element found is selected in the section's explorer.
 */
public class SectionSearchProvider extends SearchProvider {

    /**
     * Supplies the parameter that tells the server where the search starts.
     */
    @FunctionalInterface
    public interface SearchParameterProvider {
        SearchContext.SearchParameter createSearchParameter();
    }

    /**
     * Lets the search start at the object with a fixed object ID.
     */
    public static class OIDSearchParameterProvider implements SearchParameterProvider {
        private final long objectID;

        public OIDSearchParameterProvider(long objectID) {
            this.objectID = objectID;
        }

        @Override
        public SearchContext.SearchParameter createSearchParameter() {
            return new SearchContext.ObjectIDSearchParameter(objectID);
        }
    }

    private final DefaultExplorerDetailSection section;
    private final SearchParameterProvider parameterProvider;

    public SectionSearchProvider(DefaultExplorerDetailSection section, SearchParameterProvider parameterProvider) {
        super(section.getUIContext());
        this.section = section;
        this.parameterProvider = parameterProvider;
    }

    protected List<SearchOption> getSearchInOptions() {
        return Collections.emptyList();
    }

    protected List<SearchOption> getSearchOptions() {
        return Collections.emptyList();
    }

    protected List<SearchFilter> getSearchFilters() {
        return Collections.emptyList();
    }

    /**
     * Runs the search on the server and selects the element found; without a hit the selection stays.
     *
     * @return the element found, {@code null} if there is none or the search failed (the user is told why).
     */
    protected Object executeSearch(SearchDirection direction) {
        ExplorerViewModel viewModel = section.getExplorer().getViewModel();
        Object startNode = section.getExplorer().getCurrentExplorerNode();
        if (startNode == null) {
            startNode = viewModel.getRoot();
        }
        if (direction == SearchDirection.NEW) {
            setPivotNode(startNode);
        }

        SearchContext context = new SearchContext(getSearchString(), getPivotNode(), false, direction);
        context.setSearchParameter(parameterProvider.createSearchParameter());
        String modelLocaleKey = ModelLocaleManager.getInstance().getKey();
        if (!modelLocaleKey.equals("____ global_key___")) {
            context.setModelLocaleKey(modelLocaleKey);
        }
        if (direction == SearchDirection.NEXT || direction == SearchDirection.PREVIOUS) {
            context.setStartNode(startNode);
        }

        Object found;
        try {
            found = ServletAccess.get(SearchServlet.class).executeReadingSearch(context);
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(section.getUIContext(), e);
            return null;
        }
        if (!(found instanceof IdentifiableView)) {
            return null;
        }

        Object node = findNode(viewModel, viewModel.getRoot(), ((IdentifiableView) found).getObjectID());
        if (node != null) {
            TreePath path = viewModel.getRootParentPath();
            TreePath nodePath = viewModel.getPath(node);
            if (path != null) {
                List<Object> pathList = new ArrayList<>(path.getPathCount() + nodePath.getPathCount());
                pathList.addAll(Arrays.asList(path.getPath()));
                pathList.addAll(Arrays.asList(nodePath.getPath()));
                nodePath = new TreePath(pathList.toArray());
            }
            section.getExplorer().setCurrentExplorerNode(nodePath, 0);
            section.getExplorer().requestFocus();
        }
        return found;
    }

    /**
     * @return the first node of the view model below the given one (itself included) standing for the object.
     */
    private static Object findNode(ExplorerViewModel viewModel, Object node, long objectID) {
        if (node instanceof IdentifiableView && ((IdentifiableView) node).getObjectID() == objectID) {
            return node;
        }
        int count = viewModel.getChildCount(node);
        for (int i = 0; i < count; i++) {
            Object result = findNode(viewModel, viewModel.getChild(node, i), objectID);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
