package com.calnolio.sarah.shared.communication.framework.servlet;

/**
 * A servlet marked with this interface returns a packaged response to the
 * client.
 *
 */
public interface PackagedResponseServlet extends Servlet {

}
