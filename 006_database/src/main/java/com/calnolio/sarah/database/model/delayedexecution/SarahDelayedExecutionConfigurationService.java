/*
 * Maps a delayed-execution configuration type to its persistent parameter configuration, built
 * either from XML or from a transient parameter, and validates parameters by type. Only
 * DELETE_ELEMENTS is handled.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionConfigurationType;
import com.calnolio.sarah.shared.delayedExecution.DeleteElementsParameter;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;

import ln.xml.LNElement;

public class SarahDelayedExecutionConfigurationService implements DelayedExecutionConfigurationService {

  @Override
  public ParameterConfiguration buildParameterConfigFromXML(DelayedExecutionConfigurationType type, LNElement parameter) {
    switch (type) {
      case DELETE_ELEMENTS:
        return new PersistentDeleteElementsParameter(parameter);
      default:
        // Unhandled types yield null, so callers must check the result.
        return null;
    }
  }

  @Override
  public ParameterConfiguration createParameterConfig(SchedulableRequestMethodParameter parameter) {
    switch (parameter.getType()) {
      case DELETE_ELEMENTS:
        // Relies on a DELETE_ELEMENTS parameter being a DeleteElementsParameter; otherwise the
        // cast throws ClassCastException.
        return new PersistentDeleteElementsParameter((DeleteElementsParameter)parameter);
      default:
        return null;
    }
  }

  @Override
  public boolean validate(SchedulableRequestMethodParameter parameterValue) {
    switch (parameterValue.getType()) {
      case DELETE_ELEMENTS:
        // Accepts any DELETE_ELEMENTS parameter without inspecting its content; every other type
        // fails.
        return true;
      default:
        return false;
    }
  }
}
