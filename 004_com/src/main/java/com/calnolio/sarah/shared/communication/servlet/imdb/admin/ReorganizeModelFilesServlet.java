package com.calnolio.sarah.shared.communication.servlet.imdb.admin;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Also extends LNSASessionRequiredServlet. The reorganize call returns a non-null informational
 * message on success; failure is reported through ServerAccessException rather than through the
 * returned string.
 */
@Servlet(value = 2039)
public interface ReorganizeModelFilesServlet extends PackagedResponseServlet, LNSASessionRequiredServlet
{

    /**
     * Reorganizes the files of a model.
     *
     * @param modelKey - the key of the model
     * @return an informational message string if succeeded
     * @throws ServerAccessException if anything wents wrong
     */
    @NotNull
    @Execute
    @MethodKey(value = 2040)
    String executeReorganizeModelFiles(ModelKey modelKey) throws ServerAccessException;

}
