/*
 * Builds suppliers of status listeners for file tasks, backed by a UI container's status bar when
 * a container with content exists.
 */
package com.calnolio.sarah.client.communication.file.util;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.status.StatusListener;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class StatusListenerFactory {

    private StatusListenerFactory() {
    }

    public static Supplier<StatusListener> getSupplierByUIContext(@Nullable UIContext uiContext) {

        // The default supplier yields null, so callers must null-check the listener.
        Supplier<StatusListener> statusLinsterSupplier = () -> null;

        if (uiContext != null &&
                uiContext.getUiContainer() != null &&
                uiContext.getUiContainer().hasContent()) {

            // The container is fetched again at each get.
            statusLinsterSupplier = () -> uiContext.getUiContainer().getStatusBar();
        }

        return statusLinsterSupplier;
    }
}
