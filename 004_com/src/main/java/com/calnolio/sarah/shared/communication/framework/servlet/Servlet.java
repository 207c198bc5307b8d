package com.calnolio.sarah.shared.communication.framework.servlet;

/**
 * Interface for all servlets that can be accessed from the client
 *
 */
public interface Servlet {

}
