/*
 * Searches the tree view model of an explorer section by text. executeSearch takes the explorer's
 * current node, or the root, as its start. It sets a pivot for a new search and builds a search
 * context, which goes with a structure manager to SearchUtil. A hit is selected in the explorer
 * and given focus. The nested manager shows the view model as parent and child lists and matches
 * nodes by case-insensitive substring. There are no search options or filters; the pivot,
 * description search and manager creation are protected hooks.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.explorer.ExplorerViewModel;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.SearchContext.SearchDirection;
import com.calnolio.lisa.util.search.SearchStructureManager;
import com.calnolio.lisa.util.search.SearchUtil;
import com.calnolio.lisa.widgets.search.SearchFilter;
import com.calnolio.lisa.widgets.search.SearchOption;
import com.calnolio.lisa.widgets.search.SearchProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

public class ViewModelSearchProvider extends SearchProvider {

    private final DefaultExplorerDetailSection section;

    public ViewModelSearchProvider(DefaultExplorerDetailSection section) {
        // The superclass is built from the section's UI context.
        super(section.getUIContext());
        this.section = section;
    }

    /**
     * {@inheritDoc}
     */
    protected DefaultExplorerDetailSection getSection() {
        return section;
    }

    /**
     * {@inheritDoc}
     */
    protected List<SearchOption> getSearchInOptions() {
        // An empty list means no "search in" choices are offered.
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    protected List<SearchOption> getSearchOptions() {
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    protected List<SearchFilter> getSearchFilters() {
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    protected final Object executeSearch(SearchDirection direction) {
        ExplorerViewModel viewModel = section.getExplorer().getViewModel();

        Object startNode = section.getExplorer().getCurrentExplorerNode();

        // With no current node, the search starts from the view model's root.
        if (startNode == null) {
            startNode = viewModel.getRoot();
        }

        // Only a new search sets the pivot; NEXT and PREVIOUS reuse the pivot set by the last new
        // search.
        if (direction == SearchDirection.NEW) {
            setPivotNode(findPivotNode(startNode));
        }

        SearchContext context = new SearchContext(getSearchString(), getPivotNode(), isSearchDescription(), direction);
        String modelLocaleKey = ModelLocaleManager.getInstance().getKey();
        // Only a model locale key other than the global key constant is passed to the search
        // context.
        if (!modelLocaleKey.equals("____ global_key___")) {
            context.setModelLocaleKey(modelLocaleKey);
        }
        // Stepping forward or back continues from the current node; a new search works from the
        // pivot alone.
        if (direction == SearchDirection.NEXT || direction == SearchDirection.PREVIOUS) {
            context.setStartNode(startNode);
        }

        Object found = SearchUtil.search(context, createSearchStructureManager(viewModel));
        if (found != null) {
            TreePath path = viewModel.getRootParentPath();
            TreePath nodePath = viewModel.getPath(found);
            // When the model sits below an outer path, that path is put in front of the node's
            // path so the explorer gets a full path, e.g. outer [A, B] and node [R, X] become [A,
            // B, R, X].
            if (path != null) {
                List<Object> pathList = new ArrayList<Object>(path.getPathCount() + nodePath.getPathCount());
                pathList.addAll(Arrays.asList(path.getPath()));
                pathList.addAll(Arrays.asList(nodePath.getPath()));
                nodePath = new TreePath(pathList.toArray());
            }
            section.getExplorer().setCurrentExplorerNode(nodePath, 0);
            section.getExplorer().requestFocus();
        }
        // Null means nothing matched, and the selection is left unchanged.
        return found;
    }

    protected boolean isSearchDescription() {
        return false;
    }


    protected ViewModelSearchManager createSearchStructureManager(ExplorerViewModel viewModel) {
        return new ViewModelSearchManager(viewModel);
    }


    protected Object findPivotNode(Object startNode) {
        // By default the pivot is simply the start node.
        return startNode;
    }

    protected static class ViewModelSearchManager implements SearchStructureManager<Object> {
        private final ExplorerViewModel viewModel;


        protected ViewModelSearchManager(ExplorerViewModel viewModel) {
            this.viewModel = viewModel;
        }

        public Object getNode(Object id, Object context) {
            // A null id resolves to the given context object.
            return id == null ? context : id;
        }

        public Object getParent(Object node) {
            return viewModel.getParent(node);
        }

        public List<Object> getChildren(Object node) {
            int count = viewModel.getChildCount(node);
            List<Object> result = new ArrayList<Object>(count);
            // Children are collected by index, so the search sees them in view-model order.
            for (int i = 0; i < count; i++) {
                result.add(viewModel.getChild(node, i));
            }
            return result;
        }

        public boolean match(SearchContext context, Object node) {
            // Both sides are lower-cased, so the node text "Report" matches the search text "rEP".
            String s = node.toString().toLowerCase();
            return s.contains(context.getSearchObject().toLowerCase());
        }

        public List<Object> getRootNodes() {
            // The search always walks from the single view-model root.
            return Collections.singletonList(viewModel.getRoot());
        }
    }
}
