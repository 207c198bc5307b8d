package com.calnolio.sarah.server.communication.framework.servlet;

import com.calnolio.sarah.server.communication.framework.internal.Access;

/**
 * Access interface for Servlets. This motivates a convention on how a Servlet must look like.<br>
 * <br>
 * <b>An illustrative example for a servlet interface:</b>
 *
 * <pre>
 * {@code
 * @Servlet(100)
 * public interface MyServletInterface extends ServerServlet {
 *
 *     @Execute
 *     @PublicAPI
 *     @MethodKey(1)
 *     public Speaker getSpeaker(long pSpeakerID);
 * }
 * }
 * </pre>
 *
 * Each servlet interface must be given an integer id via the annotation {@link Servlet}. Each servlet
 * method must be given an integer id via the annotation {@link MethodKey}. The combination of the two
 * ids uniquely identifies a servlet method. The intention of the annotations {@link Execute} and
 * {@link PublicAPI} can be looked up in the respective documentation.
 */

public interface ServerServlet extends Access {

}
