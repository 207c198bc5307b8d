/*
 * Serves the server's help to clients: help topics by ID or object ID, the topic roots, a topic's
 * media document, a topic's images and files, and a search below a topic. Every method reaches the
 * manager through helpManager(), which throws HelpNotAvailableException when the help component is
 * missing. The public methods turn that exception, and IO failures, into ServerAccessException for
 * the client. A topic's file is not returned as bytes but registered as a download with the
 * session's download manager, so executeDownloadKey needs a CalnoLioClientSession.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpContext;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.help.HelpNotAvailableException;
import com.calnolio.lisa.help.HelpTopic;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.HelpManagerPlainServlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ln.application.Application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the help of the server's help manager to the clients. Files of a help topic are given to
 * the client as a download of its session.
 */
public class HelpManagerPlainServletImpl extends AbstractPlainServlet implements HelpManagerPlainServlet {

    @NotNull
    public HelpTopic executeGetHelpTopic(HelpID helpID) throws ServerAccessException {
        try {
            return helpManager().readHelpTopic(helpID);
        } catch (HelpNotAvailableException e) {
            throw new ServerAccessException(e);
        }
    }

    @NotNull
    public HelpTopic executeGetHelpTopic(long helpTopicOID) throws ServerAccessException {
        try {
            return helpManager().readHelpTopic(helpTopicOID);
        } catch (HelpNotAvailableException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * A server without a help manager has no help to give.
     */
    @Nullable
    public HelpContext executeGetHelpContext() {
        // Checking availability first means helpManager() never throws here; a server without help
        // answers with a HelpContext built from false instead of an error.
        return Application.isComponentAvailable(HelpManager.APPLICATION_COMPONENT_ID) ? helpManager().getHelpContext() : new HelpContext(false);
    }

    public MediaDocument executeGetMediaDocument(@NotNull HelpTopic helpTopic) throws ServerAccessException {
        try {
            return helpManager().readMediaDocument(helpTopic);
        } catch (HelpNotAvailableException e) {
            throw new ServerAccessException(e);
        }
    }

    @NotNull
    public HelpTopic[] executeGetHelpTopicRoots() throws ServerAccessException {
        try {
            return helpManager().readHelpTopicRoots(false);
        } catch (HelpNotAvailableException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * The file is loaded into a temporary file, which is deleted once the client downloaded it.
     */
    @NotNull
    public String executeDownloadKey(@NotNull MediaDocumentFile mediaDocumentFile, @NotNull HelpTopic helpTopic) throws ServerAccessException {
        try {
            // The key pairs the topic's object ID with the file name, the same form
            // executeGetImage uses for images.
            byte[] data = helpManager().loadData(new HelpManager.MediaDocumentSourceKey(helpTopic.getOID(), mediaDocumentFile.getFileName()));
            // A null suffix makes createTempFile use ".tmp"; the file lands in the default
            // temporary directory.
            File tempFile = File.createTempFile("help", null);
            Files.write(tempFile.toPath(), data);
            // The cast ties this method to sessions that are CalnoLioClientSession; the returned
            // string is the key the client downloads with.
            return ((CalnoLioClientSession) getSession()).getDownloadManager()
                    .createDownload(tempFile, mediaDocumentFile.getFileName(), true);
        } catch (IOException | HelpNotAvailableException e) {
            // IOException can come from loadData, from creating the temporary file or from writing
            // to it.
            throw new ServerAccessException(e);
        }
    }

    public byte[] executeGetImage(String name, long helpTopicOID) throws ServerAccessException {
        try {
            // The bytes go back directly, without a temporary file or a download.
            return helpManager().loadData(new HelpManager.MediaDocumentSourceKey(helpTopicOID, name));
        } catch (IOException | HelpNotAvailableException e) {
            throw new ServerAccessException(e);
        }
    }

    @Nullable
    public HelpTopic executeSearch(long helpTopicID, @NotNull SearchContext sc) throws ServerAccessException {
        try {
            // Holding the manager in a local runs the availability check once for both the topic
            // read and the search.
            HelpManager helpManager = helpManager();
            return helpManager.search(helpManager.readHelpTopic(helpTopicID), sc);
        } catch (HelpNotAvailableException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * The server's help manager; without one (the server ships no help) no help is available.
     */
    private static HelpManager helpManager() {
        if (!Application.isComponentAvailable(HelpManager.APPLICATION_COMPONENT_ID)) {
            // The method declares no throws clause, so HelpNotAvailableException is unchecked;
            // each public caller catches it and wraps it.
            throw new HelpNotAvailableException("Auf dem Server ist keine Hilfe verf\u00fcgbar.");
        }
        return HelpManager.getInstance();
    }
}
