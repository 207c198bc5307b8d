/*
 * Describes a response header by its name and a way to build its value from a caller's input.
 */
package com.calnolio.sarah.servlet.rest.parameters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Header {

    @NotNull String getKey();

    @NotNull String createValue(@Nullable String value);
}
