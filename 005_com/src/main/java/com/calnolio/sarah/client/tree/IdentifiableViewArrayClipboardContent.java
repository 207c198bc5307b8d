/*
 * Wraps a non-empty array of IdentifiableView objects as clipboard content under one class-wide
 * DataFlavor, and fromClipboard() reads such content back.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.util.clipboard.ClipboardContent;

import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IdentifiableViewArrayClipboardContent extends ClipboardContent {

    /**
     * Shared by all instances, so fromClipboard() finds content placed there by any of them.
     */
    private static final DataFlavor dataFlavor = new DataFlavor(IdentifiableViewArrayClipboardContent.class, "IdentifiableView-Array");

    @NotNull
    private IdentifiableView[] views;


    /**
     * @return the clipboard content or null, if not possible
     */
    public static @Nullable
    IdentifiableViewArrayClipboardContent fromClipboard() {
        return (IdentifiableViewArrayClipboardContent) objectFromClipboard(dataFlavor);
    }

    public IdentifiableViewArrayClipboardContent(Collection elements, byte dataOperationFlags) {
        // Converts the collection to an array; an element that is not an IdentifiableView makes
        // the array store fail.
        this((IdentifiableView[]) elements.toArray(new IdentifiableView[elements.size()]), dataOperationFlags);
    }

    public IdentifiableViewArrayClipboardContent(IdentifiableView[] elements, byte dataOperationFlags) {
        super(dataOperationFlags, dataFlavor, toString(elements), new DataFlavor[0]);
        // An empty array is rejected with IllegalArgumentException.
        if (elements.length == 0) {
            throw new IllegalArgumentException("array is null or length == 0!");
        }
        // Copied so that later changes to the caller's array do not alter the stored content.
        this.views = Arrays.copyOf(elements, elements.length);
    }

    public @NotNull
    IdentifiableView[] getArray() {
        return views;
    }
    
}
