/*
 * Models logback's DuplicateMessageFilter as a turbo filter with no settings of its own, so it
 * persists only the class attribute that LNTurboFilter writes.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.turbo;

import ch.qos.logback.classic.turbo.DuplicateMessageFilter;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class DuplicateMessageLNTurboFilter extends LNTurboFilter {

    public DuplicateMessageLNTurboFilter() {
        super(DuplicateMessageFilter.class);
    }

    public DuplicateMessageLNTurboFilter(final @NotNull DuplicateMessageLNTurboFilter filter) {
        super(filter);
    }

    @Override @NotNull
    public LNTurboFilter createCopy() {
        return new DuplicateMessageLNTurboFilter(this);
    }

    /**
     * Nothing to add, because the element already carries the class attribute.
     */
    @Override
    public LNElement finishGetLNElement(final @NotNull LNElement element) {
        return element;
    }

    @Override
    public void finishInitByLNElement(final @NotNull LNElement element) {}
}
