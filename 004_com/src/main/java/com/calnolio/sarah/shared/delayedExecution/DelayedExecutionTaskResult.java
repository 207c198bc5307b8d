package com.calnolio.sarah.shared.delayedExecution;

import com.calnolio.lisa.doc.html.MediaDocument;

/**
 * Interface to be implemented by all types, that can be returned as a result of an
 * asynchronous/delayed execution.
 */
public interface DelayedExecutionTaskResult {

    /**
     * Returns this result, converted to a MediaDocument, or null if conversion was not possible.
     *
     * @return this result, converted to a MediaDocument, or null if conversion was not possible
     */
    MediaDocument getResultAsMediaDocumentOrNull();
}
