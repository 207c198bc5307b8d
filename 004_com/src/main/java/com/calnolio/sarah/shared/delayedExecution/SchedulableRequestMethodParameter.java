package com.calnolio.sarah.shared.delayedExecution;

import java.io.Serializable;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Both getters are final, so subclasses fix the type and action name only through this
 * constructor.
 */
public class SchedulableRequestMethodParameter implements Serializable {

    /**
     * Defines the type of the delayed execution of a request method.
     */
    @NotNull
    private DelayedExecutionConfigurationType dialogType;
    /**
     * Defines the name of the action to be executed.
     */
    @NotNull
    private UIText actionName;

    public SchedulableRequestMethodParameter(@NotNull DelayedExecutionConfigurationType dialogType,
                                             @NotNull UIText actionName) {
        // @NotNull is not enforced here. Callers must pass non-null values themselves.
        this.dialogType = dialogType;
        this.actionName = actionName;
    }

    /**
     * @return the dialogType
     */
    @NotNull
    public final DelayedExecutionConfigurationType getType() {
        return this.dialogType;
    }

    /**
     * @return the actionName
     */
    @NotNull
    public final UIText getActionName() {
        return this.actionName;
    }
}
