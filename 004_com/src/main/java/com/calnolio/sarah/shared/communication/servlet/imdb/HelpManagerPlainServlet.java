/*
 * Declares the remote calls of a help viewer: fetching a topic by HelpID or by OID, the array of
 * root topics, the current help context, a topic's MediaDocument, a download key for a file inside
 * a topic, an image by name within a topic, and a search starting from a topic. HelpTopic values
 * returned by the lookups are the inputs that executeGetMediaDocument and executeDownloadKey
 * require.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpContext;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpTopic;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(917)
public interface HelpManagerPlainServlet extends PackagedResponseServlet {

    /**
     * Two overloads under different method keys: this one resolves a topic from a HelpID, the next
     * from an OID; both are declared to return a non-null topic.
     */
    @MethodKey(918)
    @Execute
    public @NotNull HelpTopic executeGetHelpTopic(HelpID helpID) throws ServerAccessException;

    @MethodKey(919)
    @Execute
    public @NotNull HelpTopic executeGetHelpTopic(long helpTopicOID) throws ServerAccessException;

    /**
     * May return null, so callers must handle a missing help context.
     */
    @MethodKey(920)
    @Execute
    public @Nullable HelpContext executeGetHelpContext() throws ServerAccessException;

    @MethodKey(921)
    @Execute
    public MediaDocument executeGetMediaDocument(@NotNull HelpTopic helpTopic) throws ServerAccessException;

    @MethodKey(922)
    @Execute
    public @NotNull HelpTopic[] executeGetHelpTopicRoots() throws ServerAccessException;

    /**
     * Needs both the file and the topic that contains it; the result is declared non-null.
     */
    @MethodKey(924)
    @Execute
    public @NotNull String executeDownloadKey(@NotNull MediaDocumentFile mediaDocumentFile,
            @NotNull HelpTopic helpTopic) throws ServerAccessException;

    @MethodKey(925)
    @Execute
    public byte[] executeGetImage(String name, long helpTopicOID) throws ServerAccessException;

    /**
     * The search starts from the topic given by helpTopicID and may return null.
     */
    @MethodKey(926)
    @Execute
    public @Nullable HelpTopic executeSearch(long helpTopicID, @NotNull SearchContext sc) throws ServerAccessException;

}
