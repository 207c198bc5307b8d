package com.calnolio.sarah.shared.communication.framework.servlet;

/**
 * A servlet marked with this interface returns a direct byte stream to the
 * client.
 */
public interface StreamedResponseServlet extends Servlet {

}
