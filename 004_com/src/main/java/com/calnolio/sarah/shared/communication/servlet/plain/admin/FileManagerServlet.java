/*
 * Declares the two-call servlet interface keyed 2257 for server paths passed as non-null Strings.
 * One call asks for a directory to be created and answers with a boolean, and the other returns a
 * PathExistenceState for a path. Both may throw ServerAccessException.
 */
package com.calnolio.sarah.shared.communication.servlet.plain.admin;

import com.calnolio.common.dom.taskmanagement.spi.PathExistenceState;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;

@Servlet(2257)
public interface FileManagerServlet extends PackagedResponseServlet, LNSASessionRequiredServlet {

    @Execute
    @MethodKey(2255)
    boolean executeCreateDirectoryWithParentStructure(@NotNull String pathToCreate) throws ServerAccessException;

    @Execute
    @MethodKey(2256)
    PathExistenceState executeGetPathExistenceState(@NotNull String pathToCheck) throws ServerAccessException;

}
