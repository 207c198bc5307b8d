/*
 * Declares a single-call servlet interface keyed 2039 that takes a ModelKey and returns a non-null
 * String, failing with ServerAccessException.
 */
package com.calnolio.sarah.shared.communication.servlet.plain.admin;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

@Servlet(2039)
public interface ReorganizeModelFilesServlet extends PackagedResponseServlet, LNSASessionRequiredServlet {

    /**
     * The method key 2040 sits next to the servlet key 2039, and the model parameter carries no
     * nullness annotation.
     */
    @Execute
    @MethodKey(2040)
    @NotNull
    String executeReorganizeModelFiles(ModelKey modelToReorganize) throws ServerAccessException;

}
