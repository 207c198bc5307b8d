package com.calnolio.sarah.shared.container.imdb;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * Enum to describe the sub-folder of an IMDB version
 */
public enum BitsVersion {

    /**
     * toString yields the localized display text, not the constant name or the directory suffix.
     * Use getDirectoryName when building folder names.
     */
    VERSION_32(UIText.DE("32-Bit"), "32"), VERSION_64(UIText.DE("64-Bit"), "64"), ALL(UIText.DE("32-/64-Bit"), "32_64");

    private final UIText displayText;
    private final String directoryName;

    /**
     * @param displayText   Text shown to the user
     * @param directoryName suffix of the sub-folder of this IMDB
     */
    BitsVersion(@NotNull UIText displayText, String directoryName) {
        this.displayText = displayText;
        this.directoryName = directoryName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(displayText);
    }

}
