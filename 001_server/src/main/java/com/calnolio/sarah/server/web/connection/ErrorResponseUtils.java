/*
 * Builds the German user-facing message for a request URL that does not exist, with the URL
 * substituted for the %1 placeholder.
 */
package com.calnolio.sarah.server.web.connection;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

public final class ErrorResponseUtils {

    private ErrorResponseUtils() {
    }

    @NotNull
    public static UITextBlock getInvalidUrlMessage(final String url) {
        return UITextBlock.textDE("Die URL '%1' ist nicht vorhanden!")
                          .param("%1", TextBlock.safeValueOf(url))
                          .build();
    }

}
