/*
 * Declares a single streamed call: unlike the packaged-response servlets, it extends
 * StreamedResponseServlet and returns a FileContainer for a String key.
 */
package com.calnolio.sarah.shared.communication.servlet.plain;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.StreamedResponseServlet;
import com.calnolio.sarah.shared.web.FileContainer;

import org.jetbrains.annotations.NotNull;

@Servlet(1087)
public interface DownloadStreamingPlainServlet extends StreamedResponseServlet {

    /**
     * The key is the only input and has no nullability annotation, while the returned
     * FileContainer is declared non-null.
     */
    @Execute
    @MethodKey(value = 1025)
    @NotNull
    FileContainer executeDownload(String key) throws ServerAccessException;

}
