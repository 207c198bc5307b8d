/*
 * Defines fixed response headers. Each one pairs a header name with a function that turns a
 * caller's value, such as a file name or a length, into the header text.
 */
package com.calnolio.sarah.servlet.rest.parameters;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum CommonHeader implements Header {

    /**
     * For "report.pdf" the value becomes attachment; filename="report.pdf". String.format writes a
     * null value as the text null.
     */
    CONTENT_DISPOSITION_ATTACHMENT("Content-Disposition", s -> String.format("attachment; filename=\"%s\"", s)),
    CONTENT_DISPOSITION_INLINE("Content-Disposition", s -> String.format("inline; filename=\"%s\"", s)),
    /**
     * Passes the caller's text through unchanged, so the length must already be given as a string.
     */
    CONTENT_LENGTH("Content-Length", Function.identity());

    private final String key;
    private final Function<String, String> valueFunction;

    CommonHeader(@NotNull String key, @NotNull Function<String, String> valueFunction) {
        this.key = key;
        this.valueFunction = valueFunction;
    }

    @Override
    public @NotNull String getKey() {
        return key;
    }

    @Override
    public @NotNull String createValue(@Nullable String s) {
        return valueFunction.apply(s);
    }
}
