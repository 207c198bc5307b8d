/*
 * Declares a single parameterless call that returns a non-null TreeDataNode root. The call is
 * tagged as a plain execution, not as a read or a write.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;

/**
 * retrieve all the classes which inherit from Section and add the data into tree
 */

@Servlet(1110)
public interface SectionClassServlet extends PackagedResponseServlet {

    /**
     * With no arguments, the result cannot depend on caller input, and callers may rely on getting
     * a root node rather than null.
     */
    @Execute
    @MethodKey(1047)
    public @NotNull TreeDataNode executeGetSectionClasses() throws ServerAccessException;

}
