package com.calnolio.sarah.servlet.web.res;

import org.jetbrains.annotations.NotNull;

/**
 * Key of the cached REST contract and resource definitions of one module database. Two keys are
 * equal when their strings are equal.
 */
final class RepositoryKey {

    @NotNull
    private final String key;

    RepositoryKey(@NotNull String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepositoryKey && key.equals(((RepositoryKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
