package com.calnolio.sarah.server.service.servlet;

import org.jetbrains.annotations.NotNull;

/**
 * A part that brings HTTP servlets of its own; found by the ServiceLoader when the web server starts.
 */
public interface HttpServletsProviderService {

    /**
     * Adds the servlets of the part to the web server.
     */
    void registerHttpServlets(@NotNull HttpServletAppender appender);
}
