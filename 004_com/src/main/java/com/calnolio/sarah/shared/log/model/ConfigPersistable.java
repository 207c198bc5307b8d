/*
 * Contract for objects that write themselves into an LNElement and read themselves back, with
 * default helpers for implementations. The add helpers write a value through toString, either as
 * an attribute or as a new text child, and skip null values, so unset settings leave no trace; the
 * parse helpers return null when the named child is missing.
 */
package com.calnolio.sarah.shared.log.model;

import java.util.function.Function;

import ln.xml.LNElement;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for objects that can be reflected into an {@link LNElement} structure and initialized from it again.
 */
public interface ConfigPersistable {

    @NotNull
    LNElement getLNElement();

    void initByLNElement(@NotNull LNElement lnElement);


    default void addAttribute(@NotNull LNElement lnElement, @NotNull String key, @Nullable Object value) {
        if (value == null) {
            return;
        }
        lnElement.setAttribute(key, value.toString());
    }

    default void addChild(@NotNull LNElement lnElement, @NotNull String key, @Nullable Object value) {
        if (value == null) {
            return;
        }
        LNElement child = new LNElement(key);
        child.setText(value.toString());
        lnElement.addChild(child);
    }

    default @Nullable String parseChildString(@NotNull LNElement lnElement, @NotNull String key) {
        return parseChild(lnElement, key, (textOfNextChild) -> textOfNextChild);
    }

    default @Nullable Integer parseChildNumber(@NotNull LNElement lnElement, @NotNull String key) {
        return parseChild(lnElement, key, (textOfNextChild) -> {
            // isNumeric accepts only digits, so text such as -5 or 3.0 gives null rather than a
            // number.
            if (StringUtils.isNumeric(textOfNextChild)) {
                return Integer.valueOf(textOfNextChild);
            }
            return null;
        });
    }

    @Nullable
    default <T> T parseChild(@NotNull LNElement lnElement, @NotNull String key, Function<String, T> textParser) {
        // The parser runs only when the child exists; a missing child gives null.
        LNElement child = lnElement.getChild(key);
        if (child != null) {
            return textParser.apply(child.getText());
        }
        return null;
    }

}
