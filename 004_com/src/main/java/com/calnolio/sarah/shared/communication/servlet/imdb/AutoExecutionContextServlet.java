/*
 * Declares the server calls an auto execution makes around its tasks. It reads a factory's class
 * context, signals per target before a task starts or when it fails, and stores a result together
 * with the context it began from.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.autoexecute.AutoExecutableResult;
import com.calnolio.sarah.shared.autoexecute.AutoExecutionClassContext;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

/**
 * Servlet delivering tasks for a serverside executed auto execution.
 *
 */
@Servlet(378)
public interface AutoExecutionContextServlet extends PackagedResponseServlet {

    /**
     * Called per target before an auto task starts. The failure path is reported separately through
     * executeOnAutoTaskException.
     */
    @Execute
    @MethodKey(379)
    void executeBeforeAutoTaskStart(long targetOID) throws ServerAccessException;

    /**
     * Reports a failure for a target OID like the one passed to executeBeforeAutoTaskStart, with
     * the error as plain text.
     */
    @Execute
    @MethodKey(380)
    void executeOnAutoTaskException(long targetOID, String errorMessage) throws ServerAccessException;

    /**
     * Returns the class context for one factory ID, and executeStore later takes such a context as
     * its previous argument.
     */
    @Execute
    @MethodKey(381)
    AutoExecutionClassContext executeReadAutoTaskableFactoryClassContext(long autoTaskableFactoryID) throws ServerAccessException;

    /**
     * Receives both the prior context and the new result in one call.
     */
    @Execute
    @MethodKey(382)
    void executeStore(AutoExecutionClassContext previous, AutoExecutableResult result) throws ServerAccessException;

}
