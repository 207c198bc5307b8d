package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;

/**
 * Base class for Workspace panel servlet implementations
 */
public abstract class WorkspacePanelServlet extends AbstractIMDBServlet {

    /**
     * Constructor
     */
    protected WorkspacePanelServlet() {
    }
}
