/*
 * Sets up a change event report panel for choosing a task project. It passes its caption and the
 * text for the "all projects" choice to the base panel, and installs a selection field that
 * supplies the matching validation message. A delegate is accepted only when its class name
 * exactly matches the task project model class.
 */
package com.calnolio.sarah.client.report;

import static ln.base_data.i18n.UIText.DE;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Panel for selecting the task project taken into account by a change event report.
 */
public final class ChangeEventTaskProjectPanel extends AbstractChangeEventDefaultReportPanel {

    protected ChangeEventTaskProjectPanel() {
        super(DE("Aufgabenprojekt"), DE("Alle Aufgabenprojekte"));
        setDefaultSelectionField(new TaskProjectSelectionField());
    }

    @Override
    protected boolean isSupportedDelegateClass(String className) {
        return Util.equals(className, "com.calnolio.sarah.database.model.task.TaskProjectModel");
    }

    private class TaskProjectSelectionField extends AbstractChangeEventDefaultReportPanel.DefaultSelectionField {
        @NotNull
        @Override
        protected UIText getSelectionErrorMessage() {
            return DE("Bitte wählen Sie ein Aufgabenprojekt aus.");
        }
    }
}
