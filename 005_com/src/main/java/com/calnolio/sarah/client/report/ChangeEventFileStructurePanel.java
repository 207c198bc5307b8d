/*
 * Sets up a change event report panel for choosing a directory structure. It passes its caption
 * and the text for the "all structures" choice to the base panel, and installs a selection field
 * whose only own behavior is its validation message. A delegate is accepted only when its class
 * name matches the tree model class name.
 */
package com.calnolio.sarah.client.report;

import static ln.base_data.i18n.UIText.DE;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Panel for selecting the directory structure taken into account by a change event report.
 */
public final class ChangeEventFileStructurePanel extends AbstractChangeEventDefaultReportPanel {

    protected ChangeEventFileStructurePanel() {
        super(DE("Verzeichnisstruktur"), DE("Alle Verzeichnisstrukturen"));
        setDefaultSelectionField(new FileStructureSelectionField());
    }

    @Override
    protected boolean isSupportedDelegateClass(String className) {
        // The name must match exactly, so a subclass of the tree model is not accepted here.
        return Util.equals(className, "com.calnolio.sarah.database.model.tree.Tree");
    }

    private class FileStructureSelectionField extends AbstractChangeEventDefaultReportPanel.DefaultSelectionField {
        @NotNull
        @Override
        protected UIText getSelectionErrorMessage() {
            return DE("Bitte wählen Sie eine Verzeichnisstruktur aus.");
        }
    }
}
