/*
 * Keeps a MediaDocument in step with an editor and fetches embedded files and images from the
 * server on demand. changedByEditor only records the editor callback and marks the document out of
 * sync. The document is rebuilt from that callback by syncWithEditor, or on each getMediaDocument
 * call while out of sync. activate registers the source as a commit/abort listener of a
 * detail-panel section model, and handle then syncs and zips changed files, resets the editor, or
 * clears the change flags. setMediaDocument replaces the document, drops pending edits and
 * notifies listeners.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.embedded.MediaDocumentImage;
import com.calnolio.lisa.doc.embedded.MediaDocumentImageReference;
import com.calnolio.lisa.doc.embedded.MediaDocumentObject;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.doc.DefaultMediaDocumentSourceHyperlinkHandler;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * MediaDocument source that tracks changes made in the editor and loads
 * embedded files and images from the server.
 */
public class DefaultSarahMediaDocumentSource extends AbstractMediaDocumentSource
        implements DPSectionModel.CommitAbortListener {

    private MediaDocument document;
    private Data title = (Data) Text.NIL;
    private String url = null;
    /**
     * While false, getMediaDocument builds the document from editorCallback instead of returning
     * the stored one.
     */
    private boolean documentInSync = true;
    private boolean editorChanged = false;
    /**
     * Set by changedByValidator and consumed by the next syncWithEditor, which then pushes the
     * synced document back through setMediaDocument.
     */
    private boolean validatorChanged = false;
    private MediaDocumentSource.EditorCallback editorCallback;
    private boolean fatObjectsAllowed = true;

    public DefaultSarahMediaDocumentSource() {
        this(new DefaultMediaDocumentSourceHyperlinkHandler(), new MediaDocument());
    }

    public DefaultSarahMediaDocumentSource(MediaDocument mediaDocument) {
        this(new DefaultMediaDocumentSourceHyperlinkHandler(), mediaDocument);
    }

    public DefaultSarahMediaDocumentSource(
            MediaDocumentSourceHyperlinkHandler hyperlinkHandler, MediaDocument mediaDocument) {
        setMediaDocument(mediaDocument);
        setHyperlinkHandler(hyperlinkHandler);
    }

    public boolean isFatObjectsAllowed() {
        return fatObjectsAllowed;
    }

    /**
     * Has to be called after each direct change in the editor that shall get
     * shown to the MediaDocument.
     */
    public void changedByEditor(MediaDocumentSource.EditorCallback editorCallback) {
        this.editorChanged = true;
        this.documentInSync = false;
        this.editorCallback = editorCallback;
    }

    public void changedByValidator() {
        this.validatorChanged = true;
    }

    public boolean isChangedByEditor() {
        return this.editorChanged;
    }

    /**
     * A call is skipped only when no unsynced edit exists and the new document equals the current
     * one. With an edit pending (editorChanged true, documentInSync false), passing the same
     * document still goes through, which drops the edit and fires a change event.
     */
    public final void setMediaDocument(MediaDocument mediaDocument) {
        // PRE
        if (mediaDocument == null) {
            throw new NullPointerException("null not allowed!");
        }

        // DO NOT intercept if document has not changed and no unsynced editor changes exist
        if ((!this.editorChanged || this.documentInSync) && Util.equals(this.document, mediaDocument)) {
            return;
        }

        // INTERCEPT
        this.document = mediaDocument;
        this.editorChanged = false;
        this.editorCallback = null;
        this.documentInSync = true;

        // POST
        fireDocumentSourceChanged();
    }

    public String getMediaDocumentURL() {
        return this.url;
    }

    public void setMediaDocumentURL(String url) {
        this.url = url;
    }

    public @NotNull Data getMediaDocumentTitle() {
        return title;
    }

    public void setMediaDocumentTitle(@NotNull Data title) {
        this.title = title;
    }

    /**
     * With unsynced edits this discards them and fires a change event; otherwise
     * setMediaDocument's equality check makes it a no-op.
     */
    public final void resetEditor() {
        setMediaDocument(this.document);
    }

    /**
     * @pre isChangedByEditor()
     * @post documentInSync
     */
    public final void syncWithEditor() {
        // PRE
        if (this.documentInSync) {
            return;
        }
        if (this.editorCallback == null) {
            throw new NullPointerException("call only if changed by editor!");
        }

        // INIT MediaDocument
        this.document = editorCallback.createMediaDocument(true);

        // documentInSync is still false here, so the resetEditor call is not skipped: it clears
        // editorChanged and the callback and fires a change event for the validated document.
        // Setting documentInSync before this block would turn the reset into a no-op.
        if(validatorChanged) {
            resetEditor();
            validatorChanged = false;
        }
        this.documentInSync = true;


    }

    /**
     * @post !isChangedByEditor()
     */
    public final void clearChanged() {
        // Leaves the stored document and documentInSync untouched; only the flag and the callback
        // are dropped, after the callback is told to clear its own changes.
        if (!isChangedByEditor()) {
            return;
        }
        this.editorChanged = false;
        if (this.editorCallback != null) {
            this.editorCallback.clearChanged();
        }
        this.editorCallback = null;
    }

    public MediaDocument getMediaDocument() {
        if (this.documentInSync) {
            return this.document;
        }

        // Builds a new document on every call while out of sync and does not store it, so callers
        // needing one stable instance must sync first.
        return this.editorCallback.createMediaDocument(true);
    }

    /**
     * Despite its name, this downloads within the call: it gets a download key for the file's
     * model name, original name and size, then downloads into target. Server errors are shown to
     * the user and passed to the observer as an IOException with the same message.
     */
    @Override
    public final void loadAsynchronously(MediaDocumentFile mediaDocumentFile, File target, FileLoaderObserver observer) {
        try {
            String downloadKey = ServletAccess.get(MiscServlet.class).readDownloadKey(mediaDocumentFile.getModelFileName(),
                    mediaDocumentFile.getOriginalFileName(), mediaDocumentFile.getOriginalFileSize());
            getBridge().getFileDownloadService().downloadFromServerSynchronously(observer.getUIContext(), downloadKey, target, true);
            observer.succeeded(target);
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(observer.getUIContext(), e);
            observer.failed(new IOException(e.getMessage()));
        } catch (IOException e) {
            observer.failed(e);
        }
    }

    /**
     * The concrete image type decides how the bytes are fetched, and the inherited load method
     * then uses that source; any other subtype raises a ClassCastException naming its class.
     */
    @Override
    public final void loadAsynchronously(AbstractMediaDocumentImage mediaDocumentImage) {
        final ImageSource imageSource;

        if (mediaDocumentImage instanceof MediaDocumentImage) {
            imageSource = new MediaImageSource((MediaDocumentImage) mediaDocumentImage);
        }
        else if (mediaDocumentImage instanceof MediaDocumentImageReference) {
            imageSource = new ReferenceImageSource((MediaDocumentImageReference) mediaDocumentImage);
        }
        else {
            throw new ClassCastException(mediaDocumentImage.getClass().getName());
        }
        load(imageSource, mediaDocumentImage);
    }

    @Override
    public void activate(DPSectionModel model) {
        model.addCommitAbortListener(this);
    }

    /**
     * Also calls the inherited abortLoader.
     */
    @Override
    public void deactivate(DPSectionModel model) {
        model.removeCommitAbortListener(this);
        abortLoader();
    }

    /**
     * Action 3 with pending edits syncs, zips changed files and calls handlePrepareCommit; action
     * 2 resets the editor; action 4 clears change flags; other values are ignored.
     */
    @Override
    public void handle(byte action) {
        switch (action) {
            case 3:
                if (isChangedByEditor()) {
                    syncWithEditor();
                    // Syncing first matters: out of sync, getMediaDocument would return a fresh
                    // copy, and the zipped data would land on objects that are then thrown away.
                    sendZippedFiles();
                    handlePrepareCommit();
                }
                break;
            case 2:
                resetEditor();
                break;
            case 4:
                clearChanged();
                break;
            default:
                // intentionally left blank
        }
    }

    /**
     * This syncs with the editor as a side effect. It returns true only if an image or file object
     * reports a change, so edits that touch only text give false.
     */
    @Override
    public boolean isShowPleaseWaitMessage() {
        // If there are no changes in the media document, we don't need any update
        if (!isChangedByEditor()) {
            return false;
        }
        syncWithEditor();
        // If the new media document contains no newly added file or db image, we don't need any update either
        for (Iterator<MediaDocumentObject> iter = getMediaDocument().objectIterator(); iter.hasNext(); ) {
            MediaDocumentObject object = iter.next();
            if (object instanceof MediaDocumentImage || object instanceof MediaDocumentFile) {
                if (object.hasChanged()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void handlePrepareCommit() {
        // Nothing to do here
    }

    /**
     * On a read failure, the data and checksum are both set to null and the loop goes on with the
     * next object.
     */
    private void sendZippedFiles() {
        for (Iterator<MediaDocumentObject> iter = getMediaDocument().objectIterator(); iter.hasNext(); ) {
            MediaDocumentObject object = iter.next();
            if (!object.hasChanged()) {
                continue;
            }
            if (object instanceof MediaDocumentFile) {
                MediaDocumentFile mediaDocumentFile = (MediaDocumentFile)object;
                try {
                    final File file = mediaDocumentFile.getLocalFile();
                    mediaDocumentFile.setZippedData(FileUtil.zip(file), FileUtil.calculateCheckSum(file));
                } catch (IOException e) {
                    mediaDocumentFile.setZippedData(null, null);
                }
            }
        }
    }

    /**
     * Calls getInstance inside AccessController.doPrivileged, so permission checks made there stop
     * at this class's protection domain.
     */
    private static SarahAccessBridge getBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Fetches an embedded image's bytes through the bridge, keyed by its model file name and
     * checksum.
     */
    private static class MediaImageSource implements ImageSource {
        private MediaDocumentImage image;

        private MediaImageSource(MediaDocumentImage image) {
            this.image = image;
        }

        @Override
        public byte[] load() {
            String fileName = image.getModelFileName();
            String checksum = image.getChecksum();
            return getBridge().getImage(fileName, checksum);
        }
    }

    /**
     * Reads a referenced image from the server by its reference OID. A server error is shown
     * without a UI context and rethrown as a RuntimeException.
     */
    private static class ReferenceImageSource implements ImageSource {
        private final MediaDocumentImageReference reference;

        private ReferenceImageSource(MediaDocumentImageReference reference) {
            this.reference = reference;
        }

        @Override
        public byte[] load() {
            try {
                return ServletAccess.get(MiscServlet.class).readPersistentImage(reference.getMediaDocumentImageReferenceOID());
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(null, e);
                throw new RuntimeException(e);
            }
        }
    }

}
