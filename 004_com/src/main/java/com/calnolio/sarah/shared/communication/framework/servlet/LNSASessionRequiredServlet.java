package com.calnolio.sarah.shared.communication.framework.servlet;

/**
 * A servlet marked with this interface requires an existing session when it
 * is accessed.
 */
public interface LNSASessionRequiredServlet {

}
