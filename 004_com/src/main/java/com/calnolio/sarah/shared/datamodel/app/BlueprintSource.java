/*
 * Lists the places a blueprint can come from, each with a display label and two flags saying
 * whether it can be updated from a file or from a revision. FILE allows only the file route, and
 * NEW_REPOSITORY allows only the revision route.
 */
package com.calnolio.sarah.shared.datamodel.app;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum BlueprintSource {
    FILE(UIText.DE("Datei"), true, false),
    NEW_REPOSITORY(UIText.DE("Repository"), false, true);

    private final UIText name;
    private final boolean fileUpdatable;
    private final boolean revisionUpdatable;

    BlueprintSource(@NotNull UIText name, boolean fileUpdatable, boolean revisionUpdatable) {
        this.name = name;
        this.fileUpdatable = fileUpdatable;
        this.revisionUpdatable = revisionUpdatable;
    }

    public @NotNull UIText getName() {
        return name;
    }

    @Override
    public String toString() {
        // Renders the label through the display formatting context rather than returning the
        // constant name.
        return DisplayDataFormatContextManager.toDisplayString(name);
    }

    public boolean isFileUpdatable() {
        return fileUpdatable;
    }

    public boolean isRevisionUpdatable() {
        return revisionUpdatable;
    }
}
