/*
 * A client user action that opens the technical logging configuration dialog under the logging
 * section's title, passing along the target data named in the dialog's text.
 */
package com.calnolio.sarah.client.logback;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.config.SLFLoggerConfig;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.SarahKeys;

import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class LogBackConfigAction extends ClientUserAction
{
    /**
     * The supplier is read only when the action executes, so the dialog gets the configuration
     * current at that moment.
     */
    private final Supplier<SLFLoggerConfig> configSupplier;
    private final Data configTarget;

    public LogBackConfigAction(UIContext uiContext, @NotNull Supplier<SLFLoggerConfig> configSupplier, @NotNull Data configTarget)
    {
        super(uiContext, SarahKeys.DPSectionParams.ConfigLoggingDPSection.TECHNICAL_CONFIG_TITLE);
        this.configSupplier = configSupplier;
        this.configTarget = configTarget;
    }

    @Override
    protected void doExecute(ActionEvent e)
    {
        LogBackConfigDialogCreator.showDialog(getUIContext(), SarahKeys.DPSectionParams.ConfigLoggingDPSection.TECHNICAL_CONFIG_TITLE, configSupplier.get(), configTarget);
    }

}
