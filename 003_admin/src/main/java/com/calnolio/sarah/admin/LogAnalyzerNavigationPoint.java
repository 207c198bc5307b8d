/*
 * Navigation point that targets the "serverLogfile_node" section and carries a filter-category
 * string, which getInternalURL stores under FILTER_CATEGORIES_KEY for the log analyzer controller
 * to read back.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.SectionNavigationPoint;

import ln.base_data.text.Name;

public class LogAnalyzerNavigationPoint extends SectionNavigationPoint {

    /**
     * Package-visible so that LogAnalyzerNavigationController can read the categories under the
     * same key.
     */
    static final String FILTER_CATEGORIES_KEY = "filterCategories";

    private static final String NAVIGATION_NAME = "LogAnalyzerNavigationPoint";
    private final String filterCategories;

    /**
     * Creates a new navigation point.
     *
     * @param filterCategories The filter categories of the log analyzer.
     */
    public LogAnalyzerNavigationPoint(String filterCategories) {
        super("serverLogfile_node", Name.valueOf(NAVIGATION_NAME));
        this.filterCategories = filterCategories;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InternalURL getInternalURL() {
        // A new URL is built on each call, so callers cannot change the point through it.
        InternalURL url = InternalURL.createEmptyLnfcUri();
        
        url.setName(NAVIGATION_NAME);
        url.put(FILTER_CATEGORIES_KEY, filterCategories);
        
        return url;
    }
}
