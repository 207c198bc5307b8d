/*
 * Base for Sarah client actions that wraps each subclass's doExecute with timing. When
 * UIHealthCheckReportingService.INSTANCE is set, it reports the action name, name data, source
 * component class, elapsed milliseconds and action class.
 */
package com.calnolio.sarah.client.useraction;

import com.calnolio.healthcheck.service.UIHealthCheckReportingService;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for actions, which are specific for the Sarah client.
 */
public abstract class ClientUserAction extends AbstractUserAction {

    public ClientUserAction(UIContext uiContext, @NotNull Data name) {
        super(uiContext, name);
    }

    public ClientUserAction(UIContext uiContext, @NotNull Data name, @NotNull Symbol symbol) {
        super(uiContext, name, symbol);
    }

    /**
     * Final so subclasses cannot bypass the timing and implement doExecute instead. If doExecute
     * throws, no report is sent because the measurement has no finally.
     */
    @Override
    protected final void execute(ActionEvent evt) {
        long t = System.nanoTime();
        doExecute(evt);
        Optional.ofNullable(UIHealthCheckReportingService.INSTANCE).ifPresent(singleAccessor -> {
            long t2 = System.nanoTime();
            String component;
            if (evt != null && evt.getSource() != null) {
                // The component is the event source's class name, and a null event or source
                // yields an empty string.
                component = evt.getSource().getClass().getName();
            } else {
                component = "";
            }
            // toMillis truncates, so 1,999,999 ns elapsed is reported as 1 ms.
            long time = TimeUnit.NANOSECONDS.toMillis(t2 - t);
            singleAccessor.report(getName().toString(), getNameData().toString(), component, time, this.getClass().getName());
        });
    }

    /**
     * Performs the execution of this action.
     * @param evt The event that triggers the action.
     */
    protected abstract void doExecute(ActionEvent evt);

}
