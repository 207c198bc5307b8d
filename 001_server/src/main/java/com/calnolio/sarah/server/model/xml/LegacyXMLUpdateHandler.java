/*
 * Collects legacy XML elements during an import and defers their conversion until the import is
 * finalized. handleElement offers each element to the registered Updaters in array order. The
 * first one that claims it is queued together with the element and object ID. The first queued
 * item also registers one UpdateFinalizer with the global XMLImportFinalizer. That finalizer
 * shares the pendingUpdates list, runs the queued updates in insertion order, then clears the
 * list.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.identifiable.server.model.XMLImportFinalizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.xml.LNElement;

public class LegacyXMLUpdateHandler {

    /**
     * Has no updaters, so handleElement on this instance always returns false.
     */
    public static LegacyXMLUpdateHandler EMPTY_LEGACY_XML_UPDATER = new LegacyXMLUpdateHandler();

    public interface Updater {

        boolean isMyElement(long objectID, LNElement part);

        void run(long objectID, LNElement part);
    }

    private static class PendingUpdate {

        private final Updater updater;
        private final LNElement element;
        private final long objectID;

        private PendingUpdate(final Updater updater, final LNElement element, final long objectID) {
            this.updater = updater;
            this.element = element;
            this.objectID = objectID;
        }

        public Updater getUpdater() {
            return updater;
        }

        public LNElement getElement() {
            return element;
        }

        public long getObjectID() {
            return objectID;
        }

    }

    private static class UpdateFinalizer implements XMLImportFinalizer.Finalizer {

        private final List<PendingUpdate> updates;

        public UpdateFinalizer(final List<PendingUpdate> updates) {
            this.updates = updates;
        }

        @Override
        public void execute() {
            for (final PendingUpdate update : updates) {
                update.getUpdater().run(update.getObjectID(), update.getElement());
            }
            // Emptying the shared list makes the next handleElement see isEmpty again and register
            // a fresh finalizer for the new batch.
            updates.clear();
        }

    }

    private final List<PendingUpdate> pendingUpdates = new ArrayList<>();
    private final Updater[] updaters;

    private LegacyXMLUpdateHandler() {
        updaters = new Updater[0];
    }

    protected LegacyXMLUpdateHandler(final Updater[] updaters) {
        // Copies the array, so later changes to the caller's array do not alter which updaters are
        // consulted.
        this.updaters = Arrays.copyOf(updaters, updaters.length);
    }

    /**
     * Never claims an element, so handleElement never queues it and its throwing run is not
     * reached through this class.
     */
    public static final Updater NO_UPDATE = new Updater() {
        @Override public boolean isMyElement(long objectID, LNElement part) {return false;}

        @Override public void run(long objectID, LNElement part) {throw new UnsupportedOperationException();}
    };

    public final boolean handleElement(final long objectID, final LNElement element) {
        final Updater updater = findUpdater(objectID, element);
        if (updater != null) {
            // Registers only on an empty list, so one batch gets one finalizer even when many
            // elements are queued.
            if (pendingUpdates.isEmpty()) XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(new UpdateFinalizer(
                    pendingUpdates));
            pendingUpdates.add(new PendingUpdate(updater, element, objectID));
            return true;
        }
        return false;
    }

    private Updater findUpdater(final long objectID, final LNElement element) {
        for (final Updater updater : updaters) {
            // The first matching updater wins. Array order decides when several updaters claim the
            // same element.
            if (updater.isMyElement(objectID, element)) return updater;
        }
        return null;
    }

}
