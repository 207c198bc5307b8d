/*
 * Result of a delayed delete-user task: a report document plus the set of views that could not be
 * deleted. The constructor rejects nulls and copies the set. The document is offered as a task
 * result only when at least one view was left over.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionTaskResult;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Container for the delete user ReportLog, and the list of leftover views.
 *
 */
public final class DeleteUserActionResponseContainer implements Serializable, DelayedExecutionTaskResult {
    private final MediaDocument mediaDocument;
    private final Set<IdentifiableView> notDeletedViews;

    public DeleteUserActionResponseContainer(final MediaDocument mediaDocument,
                                             final Set<IdentifiableView> notDeletedViews) {
        // Both arguments are checked eagerly, so a null fails here with NullPointerException
        // rather than later when it is used.
        if (mediaDocument == null) {
            throw new NullPointerException("snh: mediaDocument == nul");
        }
        if (notDeletedViews == null) {
            throw new NullPointerException("snh: notDeletedViews == nul");
        }
        this.mediaDocument = mediaDocument;
        // The set is copied into a HashSet, so later changes to the caller's set do not reach this
        // container. The getter, however, returns this internal set itself.
        this.notDeletedViews = new HashSet<>(notDeletedViews);
    }

    public MediaDocument getMediaDocument() {
        return mediaDocument;
    }

    public Set<IdentifiableView> getNotDeletedViews() {
        return notDeletedViews;
    }

    @Override
    public MediaDocument getResultAsMediaDocumentOrNull() {
        // An empty set of leftover views yields null, even though a document is held.
        return !notDeletedViews.isEmpty() ? mediaDocument : null;
    }
}
