/*
 * Tests file names against a list of extensions fetched from the supplier on every call, so a
 * changed list takes effect without building a new predicate. A null list, or the empty list of
 * the no-argument constructor, makes every name fail. Each extension is matched case-insensitively
 * against the end of the whole name: pdf accepts report.PDF but not report.pdf.bak.
 */
package com.calnolio.sarah.server.file.io;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Returns true if an file matches an extension from the list. The check is case insensitive.
 */
public class FileExtensionListPredicate implements Predicate<String> {

    private final Supplier<List<String>> extensionSupplier;

    public FileExtensionListPredicate() {
        this.extensionSupplier = List::of;
    }

    public FileExtensionListPredicate(@NotNull Supplier<List<String>> extensionSupplier) {
        this.extensionSupplier = extensionSupplier;
    }

    @Override
    public boolean test(@NotNull String fileName) {
        return Optional.ofNullable(extensionSupplier.get())
                .map(list -> isFileMatchingExtension(list, fileName))
                .orElse(false);
    }

    protected boolean isFileMatchingExtension(@NotNull Collection<String> extensions, @NotNull String fileName) {
        return extensions.stream()
                .anyMatch(extension -> fileName.matches(".*\\.(?i:" + extension + ")"));
    }
}
