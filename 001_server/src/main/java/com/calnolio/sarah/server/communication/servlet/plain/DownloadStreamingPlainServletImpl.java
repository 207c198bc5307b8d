/*
 * Returns a file registered earlier under a key in the client session's download manager, turning
 * I/O failures into ServerAccessException for the caller.
 */
package com.calnolio.sarah.server.communication.servlet.plain;

import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.DownloadStreamingPlainServlet;
import com.calnolio.sarah.shared.web.FileContainer;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class DownloadStreamingPlainServletImpl extends AbstractPlainServlet implements DownloadStreamingPlainServlet {
    @NotNull
    @Override
    public FileContainer executeDownload(String downloadKey) throws ServerAccessException {
        try {
            // The key must match one known to this session's download manager, so a key from
            // another session's manager is not looked up.
            return getClientSession().getDownloadManager().download(downloadKey);
        } catch (IOException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Downloads need a CalnoLioClientSession; any other session type raises a RuntimeException
     * naming the actual class.
     */
    private CalnoLioClientSession getClientSession() {
        Session session = getSession();
        if (session instanceof CalnoLioClientSession) {
            return (CalnoLioClientSession) session;
        } else {
            throw new RuntimeException("sessions of type '" + session.getClass().getSimpleName() + "' is not a CalnolioClientSession!");
        }
    }
}
