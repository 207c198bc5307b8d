/*
 * Declares two remote reads for a media document identified by OID: the document itself, which may
 * be null, and its list of image parts, which is declared non-null.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.doc.embedded.MediaDocumentImagePart;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(738)
public interface MediaDocumentServlet extends PackagedResponseServlet {

    /**
     * Callers must handle a null document here, while the image-part read for the same OID never
     * promises null.
     */
    @MethodKey(739)
    @Read
    @Nullable
    MediaDocument readMediaDocument(long mediaDocumentOID) throws ServerAccessException;

    @MethodKey(1844)
    @Read
    @NotNull
    List<MediaDocumentImagePart> readMediaDocumentImageParts(long mediaDocumentOID) throws ServerAccessException;

}
