package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionConfigurationType;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;

import ln.base_lang.MultipleInstancesAllowedService;
import ln.xml.LNElement;

/**
 * Service interface handling the specifics of the corresponding
 * {@link DelayedExecutionConfigurationType}.
 */
public interface DelayedExecutionConfigurationService extends MultipleInstancesAllowedService {

  /**
   * Creates a parameter configuration from a transient representation.
   * @param transient_ The transient representation
   * @return the created parameter configuration
   */
  public ParameterConfiguration createParameterConfig(SchedulableRequestMethodParameter transient_);

  /**
   * Validates the parameter configuration provided.
   * @param transient_ The transient representation
   * @return true, if the parameter configuration is valid, false otherwise.
   */
  public boolean validate(SchedulableRequestMethodParameter transient_);
  
  /**
   * Builds a persistent representation of a parameter specification from XML.
   * @param element the XML element
   */
  public default ParameterConfiguration buildParameterConfigFromXML(LNElement element) {
    // Reads the type attribute itself and delegates, so implementations only have to supply the
    // two-argument overload.
    DelayedExecutionConfigurationType type = DelayedExecutionConfigurationType.safeValueOf(
        element.getAttribute("type"));
    // Callers that already hold the parsed type can call this overload directly and skip the
    // attribute lookup.
    return buildParameterConfigFromXML(type, element);
  }
  
  /**
   * Builds a persistent representation of a parameter specification from XML.
   * This method can be used when an enum value for {@link DelayedExecutionConfigurationType} is
   * already available.
   * @param type the {@link DelayedExecutionConfigurationType}
   * @param element The XML element
   * @return The ParameterConfiguration object created from the attributes of the XML element
   */
  public ParameterConfiguration buildParameterConfigFromXML(
      DelayedExecutionConfigurationType type, LNElement element);
}
