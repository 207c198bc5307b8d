/*
 * Routes navigation requests to the log analyzer section. For a LogAnalyzerNavigationPoint it
 * loads the section through the UI container's section manager and, once loaded, applies the
 * filter categories read from the point's internal URL. A missing section access shows an error
 * and reports an invalid navigation to the observer. Any other point type raises
 * IllegalStateException. The current point is a fixed "serverLogfile_node" point, returned only
 * while the analyzer is selected.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.log.LogAnalyzer;
import com.calnolio.lisa.log.LogAnalyzerFilter;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.shared.misc.ClientObjectNavigationPoint;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;

public class LogAnalyzerNavigationController extends AbstractNavigationController {

    /**
     * Used both for loading its section and filter and for checking selection when reporting the
     * current point.
     */
    private final LogAnalyzer logAnalyzer;
    
    /**
     * Creates a new controller.
     * 
     * @param logAnalyzer Reference to the {@code LogAnalyzer}.
     */
    public LogAnalyzerNavigationController(LogAnalyzer logAnalyzer) {
        super(logAnalyzer);
        
        this.logAnalyzer = logAnalyzer;
    }
    
    /**
     * {@inheritDoc}
     * @throws IllegalStateException if point is not a {@code LogAnalyzerNavigationPoint}.
     */
    @Override
    public void navigateTo(InternalNavigationPoint point, NavigationObserver observer) {
        if (point instanceof LogAnalyzerNavigationPoint) {
            try {
                // The filter is applied only when loadSection returns true; on false nothing else
                // happens, and the observer is not called.
                if (logAnalyzer.getUIContext().getUiContainer()
                        .getSectionManager().loadSection(logAnalyzer.getKey(), true)) {
                    // set filter categories provided
                    logAnalyzer.setFilter(new LogAnalyzerFilter(
                            point.getInternalURL().getString(LogAnalyzerNavigationPoint.FILTER_CATEGORIES_KEY)));
                }
            } catch (InsufficientSectionAccessException exc) {
                // The same message data goes to the dialog and to the observer below.
                LNOptionPane.showErrorMessage(logAnalyzer.getUIContext()
                        .getUiContainer(), UIText.DE("Fehler beim Laden des Arbeitsbereichs"), LNException.getMessageDataFrom(exc));
                // Tells the caller that navigation failed instead of rethrowing.
                observer.navigationExceptionOccurred(NavigationException.invalid(LNException.getMessageDataFrom(exc)));
            }
        } else {
            // Other point types are a programming error here, so this throws rather than notifying
            // the observer.
            throw new IllegalStateException("unknown navigation point: " + DisplayDataFormatContextManager.toDisplayString(point.getName()));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public InternalNavigationPoint getCurrentNavigationPoint() {
        if (logAnalyzer.isSelected()) {
            // Always the same node with a nil name and id 0; any active filter is not part of the
            // point.
            return new ClientObjectNavigationPoint("serverLogfile_node", Name.NIL, 0L);
        }
        // log analyzer not selected -> no navigation point
        return null;
    }
    
    /**
     * {@inheritDoc}
     * @return  Returns the current navigation point, or null if the log analyzer is not selected.
     */
    @Override
    public InternalNavigationPoint getNavigationPoint(Object objekt) {
        // The argument is ignored, so every object maps to the current point or to null.
        return getCurrentNavigationPoint();
    }
    
}
