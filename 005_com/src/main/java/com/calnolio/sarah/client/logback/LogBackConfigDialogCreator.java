/*
 * Builds and shows an OK/Cancel dialog in which the user picks the root log level for technical
 * logging. The static showDialog creates a private instance. Its constructor connects the level
 * selector to its model, lays out the form and preselects the level already stored in the
 * configuration. On commit, saveConfiguration writes the chosen level into the configuration's
 * root, applies it through SLFLogger and stores the configurable back. The dialog closes only when
 * that save returns true.
 */
package com.calnolio.sarah.client.logback;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.config.SLFLoggerConfig;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.log.SLFLogger;
import com.calnolio.sarah.shared.log.model.logback.LogbackConfigurable;
import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;
import com.calnolio.sarah.shared.log.model.logback.setting.LogbackRoot;

import javax.swing.ComboBoxModel;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

public final class LogBackConfigDialogCreator
{
    private final InnerFormPanel contentPanel = new InnerFormPanel();
    private final UIContext uiContext;
    private final SLFLoggerConfig loggerConfig;
    private final LNLabel logLevelLabel = LNLabel.createCaption(SarahKeys.DPSectionParams.ConfigLoggingDPSection.LOG_LEVEL_LABEL);
    private final Data configTarget;
    private final ListSelectionField logLevelField = new ListSelectionField();
    /**
     * Offers every LogLevel constant; the constructor makes it the field's model, so
     * selectCurrentLevel can preselect through it.
     */
    private final ComboBoxModel logLevelModel = new DefaultLNComboBoxModel(LogLevel.values());

    public static void showDialog(@NotNull UIContext uiContext, @NotNull Data dialogTitle, @NotNull SLFLoggerConfig loggerConfig, @NotNull Data configTarget)
    {
        LogBackConfigDialogCreator dialogCreator = new LogBackConfigDialogCreator(uiContext, loggerConfig, configTarget);
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext)
                .title(dialogTitle)
                .owner(uiContext)
                .content(dialogCreator.contentPanel)
                .onCommit(closeDialog -> {
                    // A failed save leaves the dialog open, so the user can pick again or cancel;
                    // closeDialog runs only on success.
                    if(dialogCreator.saveConfiguration())
                    {
                        closeDialog.run();
                    }
                }).create();
        dialog.pack();
        // Widens the packed size by 400 pixels and takes 30 off the height; for example, a packed
        // 300x200 dialog becomes 700x170.
        dialog.setSize(dialog.getWidth() + 400, dialog.getHeight() - 30);
        dialog.show();
    }

    private LogBackConfigDialogCreator(@NotNull UIContext uiContext, @NotNull SLFLoggerConfig loggerConfig, @NotNull Data  configTarget)
    {
        this.uiContext = uiContext;
        this.loggerConfig = loggerConfig;
        this.configTarget = configTarget;
        // The model has to be set before selectCurrentLevel runs, because that method selects
        // through logLevelModel, not the field.
        logLevelField.setModel(logLevelModel);
        buildContent();
        selectCurrentLevel();
    }

    private void buildContent()
    {
        FormPanel formPanel = new FormPanel(Text.NIL, true);
        // The intro text spans three columns, and %1 is replaced with configTarget so the sentence
        // names what is being configured.
        formPanel.add(0, 0, 3, 1, new MultiLineLabel(UIText.textDE("Bitte wählen Sie den gewünschten Protokollierungslevel für die technische Protokollierung im %1")
                .param("%1", this.configTarget).build()), FormAlignment.HORIZONTAL_FILL);
        formPanel.add(0, 1, logLevelLabel, FormAlignment.LABEL_WEST);
        // The selector spans the two columns to the right of its label, lining up with the intro
        // text's full width.
        formPanel.add(1, 1, 2, 1, logLevelField, FormAlignment.HORIZONTAL_FILL);

        VerticalFormFlowLayout.createEmbeddedDefault(contentPanel).addRow(formPanel);
    }

    private void selectCurrentLevel()
    {
        LogbackConfigurable logConfig = loggerConfig.getLogbackConfigurable();

        // Preselects only when a root exists and its level has a name; otherwise nothing is
        // selected here.
        if (logConfig.getLogbackRoot() != null
                &&  logConfig.getLogbackRoot().getLogLevel() != null
                && !logConfig.getLogbackRoot().getLogLevel().name().isEmpty())
        {
            logLevelModel.setSelectedItem(logConfig.getLogbackRoot().getLogLevel());
        }
    }

    private boolean saveConfiguration()
    {
        try
        {
            LogbackConfigurable logbackConfigurable = loggerConfig.getLogbackConfigurable();
            Object selected = logLevelField.getSelectedItem();
            // With no root or no selection, a fresh root set to WARN replaces whatever was there,
            // so a save always leaves a root with a level.
            if (logbackConfigurable.getLogbackRoot() == null
                    || selected == null)
            {
                LogbackRoot root = new LogbackRoot();
                root.setLogLevel(LogLevel.WARN);
                logbackConfigurable.setLogbackRoot(root);
                SLFLogger.resetLogger(logbackConfigurable);
                loggerConfig.setLogbackConfigurable(logbackConfigurable);
            }
            else
            {
                LogbackRoot root  = logbackConfigurable.getLogbackRoot();
                // The cast holds because logLevelModel holds only LogLevel constants.
                root.setLogLevel((LogLevel)selected);
                logbackConfigurable.setLogbackRoot(root);
                // The logger is reset before the configurable is stored, so an exception from the
                // reset skips the store and reaches the catch below.
                SLFLogger.resetLogger(logbackConfigurable);
                loggerConfig.setLogbackConfigurable(logbackConfigurable);
            }
            return true;
        }
        catch (Exception e)
        {
            // Any exception shows an error message over the content panel's window and returns
            // false, which keeps the dialog open.
            LNOptionPane.showErrorMessage(contentPanel.getXWindow(), UIName.DE("Fehler beim Speichern der Konfiguration"), LNException.getMessageDataFrom(e));
            return false;
        }
    }
}
