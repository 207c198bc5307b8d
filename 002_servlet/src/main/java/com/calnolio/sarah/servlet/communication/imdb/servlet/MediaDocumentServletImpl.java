/*
 * Reads document content of stored objects by ID from the current IdentifiableManager. Each method
 * casts the found object to the capability it needs: a media document provider or a persistent
 * image holder.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocumentImageHolder;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.lisa.doc.embedded.MediaDocumentImagePart;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MediaDocumentServlet;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MediaDocumentServletImpl extends AbstractIMDBServlet implements MediaDocumentServlet {

    public MediaDocumentServletImpl() {
    }

    @Nullable
    public MediaDocument readMediaDocument(long objectID) {
        // This lookup throws an unchecked exception for a missing ID instead of
        // ServerAccessException. A found object that is not a MediaDocumentProvider fails the
        // cast.
        return ((MediaDocumentProvider) IdentifiableManager.current().
                getIdentifiableThrowRuntimeException(objectID)).getMediaDocument();
    }

    @NotNull
    @Override
    public List<MediaDocumentImagePart> readMediaDocumentImageParts(long objectID) throws ServerAccessException {
        try {
            // A missing ID is wrapped in ServerAccessException. The object must be a
            // PersistentMediaDocumentImageHolder or the cast fails.
            return ((PersistentMediaDocumentImageHolder) IdentifiableManager.current().getIdentifiable(objectID)).getMediaDocumentImageParts();
        } catch (IdentifiableNotFoundException ex) {
            throw new ServerAccessException(ex);
        }
    }

}
