package com.calnolio.sarah.shared.log.model.logback.filter.util;

import org.jetbrains.annotations.Nullable;

/**
 * Enumeration with possible replies from logback filter.
 *
 */
public enum FilterReply {
    ACCEPT,
    NEUTRAL,
    DENY;

    /**
     * Cached once so that lookup does not copy the constant array on every call.
     */
    public static FilterReply[] VALUES = values();

    /**
     * Look up enum by name.
     * @param title name of {@link FilterReply} to lookup
     * @return {@link FilterReply} refering to provided name, {@code null} if not present
     */
    @Nullable
    public static FilterReply lookup(@Nullable String title){
        if(title != null) {
            for (FilterReply reply : VALUES) {
                // The match is exact and case-sensitive against the constant name, so "accept"
                // returns null.
                if (reply.name().equals(title)) {
                    return reply;
                }
            }
        }
        return null;
    }
}
